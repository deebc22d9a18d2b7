/*
 * Stores session secrets encrypted with an AES-GCM key held in AndroidKeyStore under one alias,
 * and keeps the Base64 payloads in a private SharedPreferences file under names the caller
 * chooses. encrypt validates the trimmed token, creates the 256-bit key on first use, and writes a
 * version byte, the IV length, the IV and the ciphertext. decrypt parses that same layout, checks
 * its bounds, decrypts with the stored key and applies the token rules again. The wrappers supply
 * fixed entry names or alternate method names. Error messages start with the caller's errorToken,
 * so each token type reports its own failure code.
 */
package app.tokenstore;

import kotlin.ResultKt;

import results.ResultUtils;

import kotlin.collections.ArraysKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

public final class SecureTokenStore {
    public static final SecureTokenStore INSTANCE = new SecureTokenStore();

    /**
     * Returns null when no entry exists for tokenKey. Any other problem with the stored value
     * throws, with messages such as ACCESS_TOKEN_CIPHERTEXT_INVALID built from errorToken.
     */
    public static String decrypt(Context context, String tokenKey, String errorToken) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("fenrerix_session_secrets_v1", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString(tokenKey, null);
        if (string == null) {
            return null;
        }
        Object decoded;
        try {
            decoded = Base64.decode(string, Base64.NO_WRAP);
        } catch (Throwable e) {
            decoded = ResultKt.createFailure(e);
        }
        // Text that is not valid Base64 throws IllegalStateException. The layout checks below
        // throw IllegalArgumentException instead.
        if (ResultUtils.exceptionOrNull(decoded) != null) {
            throw new IllegalStateException(errorToken.concat("_CIPHERTEXT_INVALID"));
        }
        byte[] packed = (byte[]) decoded;
        // Payloads shorter than 30 bytes are rejected before the header is read, so indexes 0 and
        // 1 always exist.
        if (packed.length < 30) {
            throw new IllegalArgumentException((errorToken + "_CIPHERTEXT_INVALID").toString());
        }
        // The version byte must be 1, the value encrypt writes at payload[0].
        if (packed[0] != 1) {
            throw new IllegalArgumentException((errorToken + "_CIPHERTEXT_VERSION_INVALID").toString());
        }
        // Masking with 255 reads the length as unsigned (0 to 255), so a high byte cannot produce
        // a negative length. Only 12 to 32 inclusive is accepted.
        int ivLength = packed[1] & 255;
        if (12 <= ivLength && ivLength < 33) {
            // At least one byte must follow the IV. For example, ivLength 12 in a 30-byte payload
            // gives IV bytes 2 to 13 and ciphertext bytes 14 to 29.
            if (packed.length <= ivLength + 2) {
                throw new IllegalArgumentException((errorToken + "_CIPHERTEXT_INVALID").toString());
            }
            byte[] iv = ArraysKt.copyOfRange(packed, 2, ivLength + 2);
            byte[] ciphertext = ArraysKt.copyOfRange(packed, ivLength + 2, packed.length);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Entries are read with a null password. A missing key is reported here and is never
            // generated, unlike in encrypt.
            Key key = keyStore.getKey("fenrerix_session_refresh_v1", null);
            SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
            if (secretKey == null) {
                throw new IllegalStateException("REFRESH_TOKEN_KEY_UNAVAILABLE");
            }
            // The 128-bit tag length must match the one the key's cipher produced. doFinal checks
            // the tag and throws AEADBadTagException, a BadPaddingException, when the data or the
            // key does not match.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            byte[] plaintext = cipher.doFinal(ciphertext);
            // The 16384-byte ceiling matches the limit encrypt enforces on the UTF-8 input.
            if (plaintext.length > 16384) {
                throw new IllegalArgumentException((errorToken + "_PLAINTEXT_INVALID").toString());
            }
            // The text is trimmed before the checks, so the trimmed value is what gets returned.
            // The minimum length of 16 counts chars, not bytes.
            String token = StringsKt.trim(new String(plaintext, Charsets.UTF_8)).toString();
            if (token.length() < 16) {
                throw new IllegalArgumentException((errorToken + "_PLAINTEXT_INVALID").toString());
            }
            int i = 0;
            while (true) {
                if (i >= token.length()) {
                    return token;
                }
                char ch = token.charAt(i);
                // A decrypted value containing CR or LF is rejected, matching the rule encrypt
                // applies before storing.
                if (ch == '\r' || ch == '\n') {
                    throw new IllegalArgumentException((errorToken + "_PLAINTEXT_INVALID").toString());
                }
                i++;
            }
        } else {
            throw new IllegalArgumentException((errorToken + "_CIPHERTEXT_INVALID").toString());
        }
    }

    /** decrypt under the name the token channel calls. */
    public static String readToken(Context context, String tokenKey, String errorToken) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decrypt(context, tokenKey, errorToken);
    }

    /** encrypt under the name the token channel calls. */
    public static boolean storeToken(Context context, String secret, String tokenKey, String errorToken) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(context, secret, tokenKey, errorToken);
    }

    /** removeSecret under the name the token channel calls. */
    public static boolean clearToken(Context context, String tokenKey) {
        return removeSecret(context, tokenKey);
    }

    /**
     * Returns the result of commit, so false means the preference write failed. Invalid input
     * throws errorToken_INVALID before any key or cipher work starts.
     */
    public static boolean encrypt(Context context, String secret, String tokenKey, String errorToken) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String token = StringsKt.trim(secret).toString();
        byte[] bytes = token.getBytes(Charsets.UTF_8);
        // Length is counted in chars but the limit in bytes. For example, 16 chars that each take
        // 3 UTF-8 bytes give 48 bytes and pass.
        if (token.length() < 16 || bytes.length > 16384) {
            throw new IllegalArgumentException((errorToken + "_INVALID").toString());
        }
        int i = 0;
        while (true) {
            if (i >= token.length()) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Key key = keyStore.getKey("fenrerix_session_refresh_v1", null);
                SecretKey secKey = key instanceof SecretKey ? (SecretKey) key : null;
                // The key is generated only when the alias is missing. An existing key is reused,
                // so values stored earlier stay decryptable.
                if (secKey == null) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                    // Purpose 3 is PURPOSE_ENCRYPT or PURPOSE_DECRYPT. Randomized encryption makes
                    // the provider choose the IV, which is why init passes none and getIV reads it
                    // back afterwards.
                    keyGenerator.init(new KeyGenParameterSpec.Builder("fenrerix_session_refresh_v1", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).setKeySize(256).build());
                    secKey = keyGenerator.generateKey();
                }
                cipher.init(Cipher.ENCRYPT_MODE, secKey);
                byte[] ciphertext = cipher.doFinal(bytes);
                byte[] iv = cipher.getIV();
                // The upper bound of 32 keeps the length within what decrypt accepts and within
                // one byte.
                if (iv.length == 0 || iv.length > 32) {
                    throw new IllegalArgumentException((errorToken + "_ENCRYPTION_FAILED").toString());
                }
                // Layout: version byte, IV length, IV, ciphertext.
                byte[] payload = new byte[iv.length + 2 + ciphertext.length];
                payload[0] = 1;
                // The cast keeps the value intact because the length is at most 32.
                payload[1] = (byte) iv.length;
                System.arraycopy(iv, 0, payload, 2, iv.length);
                System.arraycopy(ciphertext, 0, payload, iv.length + 2, ciphertext.length);
                // NO_WRAP keeps the value on one line and is the same flag decrypt uses to decode
                // it.
                String encoded = Base64.encodeToString(payload, Base64.NO_WRAP);
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("fenrerix_session_secrets_v1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(tokenKey, encoded);
                return editor.commit();
            }
            char ch = token.charAt(i);
            if (ch != '\r' && ch != '\n') {
                i++;
            } else {
                throw new IllegalArgumentException((errorToken + "_INVALID").toString());
            }
        }
    }

    public static boolean removeSecret(Context context, String tokenKey) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("fenrerix_session_secrets_v1", Context.MODE_PRIVATE);
        // True when the entry is already absent. Otherwise the entry is removed with a synchronous
        // commit, and the result is true only if the commit succeeds and a fresh contains check
        // finds nothing.
        return !sharedPreferences.contains(tokenKey) || (sharedPreferences.edit().remove(tokenKey).commit() && !sharedPreferences.contains(tokenKey));
    }

    /**
     * Static synchronized methods lock on the class, so this and getAccessToken never run at the
     * same time.
     */
    public static synchronized boolean clearRefreshToken(Context context) {
        return removeSecret(context, "refresh_token_ciphertext_v1");
    }

    public static synchronized String getAccessToken(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Uses fixed entry and error names, so failures read ACCESS_TOKEN_..., and a missing entry
        // returns null.
        return decrypt(context, "access_token_ciphertext_v1", "ACCESS_TOKEN");
    }

    /** getAccessToken under the name the token channel and the receipt upload call. */
    public static String readAccessToken(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return getAccessToken(context);
    }
}
