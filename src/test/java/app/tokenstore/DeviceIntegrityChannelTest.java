/*
 * Drives the app's device_integrity channel the way the Dart side does: it invokes methods on a
 * running MainActivity's Flutter engine and checks each reply's value or error code. Each test
 * starts by installing the test key store provider and building a resumed activity. Some tests
 * also call SecureTokenStore and DeviceKeyManager directly to see the exception messages the
 * channel turns into codes. The tests cover encrypted token storage in shared preferences,
 * signatures checked here against the reported public keys, and how the integrity report's risk
 * hint follows system properties, build tags and installed packages.
 */
package app.tokenstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import app.fenrerix.app.MainActivity;

import camera.compat.util.DeviceKeyManager;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.KeyGenerator;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** Jobs J3 and J4: the token vault, device keys and integrity report, as Dart calls them on device_integrity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIntegrityChannelTest {
    static final String CHANNEL = "app.fenrerix.app/device_integrity";
    /**
     * Unpadded, unwrapped URL-safe Base64, the form the channel uses for keys, signatures,
     * certificates and challenges.
     */
    static final int URL_SAFE = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;

    private MainActivity activity;

    @Before
    public void startOnAFreshDevice() {
        // Installed before the activity is built; reinstalling it later in a test loses the keys
        // made so far, which the lost-key case relies on.
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
    }

    private DartExecutor.Reply call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // keyValues alternate name and value, so call("m", "a", 1) sends {a=1}. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        // The reply carries a value, an errorCode or the notImplemented flag.
        return activity.getFlutterEngine().getDartExecutor().invokeMethod(CHANNEL, method, args);
    }

    private SharedPreferences secrets() {
        return activity.getSharedPreferences("fenrerix_session_secrets_v1", Context.MODE_PRIVATE);
    }

    /**
     * Repeats one byte size times. For example, challenge(32, 7) is 32 bytes of 7, which encode to
     * 43 characters.
     */
    private static String challenge(int size, int fill) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) fill);
        return Base64.encodeToString(bytes, URL_SAFE);
    }

    /**
     * Checks the app's signature independently: it decodes the SPKI public key and the DER
     * signature, then verifies SHA256withECDSA over the payload's UTF-8 bytes.
     */
    private static boolean verifies(Object spki, String payload, Object signature) throws Exception {
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode((String) spki, URL_SAFE)));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(payload.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode((String) signature, URL_SAFE));
    }

    @Test
    public void theVaultStoresReadsAndClearsBothTokensEncrypted() {
        // The access token is sent with spaces around it and read back trimmed.
        assertEquals(true, call("storeAccessToken", "accessToken", "  access-0123456789abcdef  ").value);
        assertEquals(true, call("storeRefreshToken", "refreshToken", "refresh-0123456789abcdef").value);
        assertEquals("access-0123456789abcdef", call("readAccessToken").value);
        assertEquals("refresh-0123456789abcdef", call("readRefreshToken").value);
        String stored = secrets().getString("access_token_ciphertext_v1", null);
        // Latin-1 maps every byte to a character, so the plaintext would show up here if it had
        // been stored in clear.
        assertFalse(new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.ISO_8859_1).contains("access-0123"));

        // Clearing one token leaves the other in place.
        assertEquals(true, call("clearAccessToken").value);
        assertNull(call("readAccessToken").value);
        assertEquals("refresh-0123456789abcdef", call("readRefreshToken").value);
        assertEquals(true, call("clearRefreshToken").value);
        assertNull(call("readRefreshToken").value);
        // Clearing an already cleared token still succeeds.
        assertEquals(true, call("clearRefreshToken").value);

        // A 9-character token passes the blank check but fails the length rule, which the channel
        // reports as a write failure. Blank or missing tokens get the INVALID code, and none of
        // these calls leaves ciphertext behind.
        assertEquals("ACCESS_TOKEN_VAULT_WRITE_FAILED", call("storeAccessToken", "accessToken", "too-short").errorCode);
        assertEquals("ACCESS_TOKEN_INVALID", call("storeAccessToken", "accessToken", "   ").errorCode);
        assertEquals("REFRESH_TOKEN_INVALID", call("storeRefreshToken").errorCode);
        assertFalse(secrets().contains("access_token_ciphertext_v1"));
    }

    @Test
    public void tokenRulesTrimCountCharactersCapBytesAndRefuseLineBreaks() throws Exception {
        Context app = activity.getApplicationContext();
        // The last argument is the code prefix: T here becomes T_INVALID in refusal messages.
        assertTrue(SecureTokenStore.encrypt(app, " 0123456789abcdef ", "k", "T"));
        assertEquals("0123456789abcdef", SecureTokenStore.decrypt(app, "k", "T"));
        // Refused: 15 characters (one under 16 after trimming), an LF or CR inside, and 16385
        // ASCII characters. The 5462 euro signs are only 5462 characters, but at 3 UTF-8 bytes
        // each they make 16386 bytes, over the 16384-byte cap.
        String[] refused = {"0123456789abcde", "0123456789\nabcdef", "0123456789\rabcdef", "\u20ac".repeat(5462),
            "a".repeat(16385)};
        for (String token : refused) {
            try {
                SecureTokenStore.encrypt(app, token, "k", "T");
                fail(token);
            } catch (IllegalArgumentException e) {
                assertEquals("T_INVALID", e.getMessage());
            }
        }
        // 16384 single-byte characters sits exactly at the cap and is accepted.
        assertTrue(SecureTokenStore.encrypt(app, "a".repeat(16384), "k", "T"));
        assertEquals(16384, SecureTokenStore.decrypt(app, "k", "T").length());
        // A token written directly under the access key and prefix can be read through the
        // channel, trimmed.
        assertEquals("0123456789abcdef", readAfterStoring(" 0123456789abcdef"));
    }

    private String readAfterStoring(String token) throws Exception {
        SecureTokenStore.encrypt(activity, token, "access_token_ciphertext_v1", "ACCESS_TOKEN");
        return (String) call("readAccessToken").value;
    }

    @Test
    public void damagedCiphertextOrALostKeyFailsTheReadWithItsCode() throws Exception {
        Context app = activity.getApplicationContext();
        SecureTokenStore.encrypt(app, "0123456789abcdef", "k", "T");
        byte[] payload = Base64.decode(secrets().getString("k", null), Base64.NO_WRAP);
        // Each row holds the expected message prefix, the byte index and the replacement byte.
        // Byte 0 set to 2 fails as a bad version, and byte 1 set to 11 or 33 fails as invalid.
        // Flipping the last bit fails authenticated decryption, where the empty prefix accepts any
        // message.
        Object[][] damaged = {{"T_CIPHERTEXT_VERSION_INVALID", 0, (byte) 2}, {"T_CIPHERTEXT_INVALID", 1, (byte) 11},
            {"T_CIPHERTEXT_INVALID", 1, (byte) 33}, {"", payload.length - 1, (byte) (payload[payload.length - 1] ^ 1)}};
        for (Object[] d : damaged) {
            byte[] copy = payload.clone();
            copy[(Integer) d[1]] = (Byte) d[2];
            // commit writes synchronously, so the following decrypt reads the damaged value.
            secrets().edit().putString("k", Base64.encodeToString(copy, Base64.NO_WRAP)).commit();
            try {
                SecureTokenStore.decrypt(app, "k", "T");
                fail((String) d[0]);
            } catch (IllegalArgumentException | AEADBadTagException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith((String) d[0]));
            }
        }
        // Text that is not Base64 comes back through the channel as the read-failed code, not as a
        // thrown exception.
        secrets().edit().putString("access_token_ciphertext_v1", "not base64 !").commit();
        assertEquals("ACCESS_TOKEN_VAULT_READ_FAILED", call("readAccessToken").errorCode);

        call("storeRefreshToken", "refreshToken", "refresh-0123456789abcdef");
        // Reinstalling drops the refresh token's key while its ciphertext stays. The channel
        // reports a read failure, and a direct decrypt throws KEY_UNAVAILABLE.
        AndroidKeyStoreProvider.install();
        assertEquals("REFRESH_TOKEN_VAULT_READ_FAILED", call("readRefreshToken").errorCode);
        try {
            SecureTokenStore.decrypt(app, "refresh_token_ciphertext_v1", "REFRESH_TOKEN");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("REFRESH_TOKEN_KEY_UNAVAILABLE", e.getMessage());
        }
    }

    @Test
    public void revokingSensitiveCacheKeysDeletesTheirKeysAndCiphertextOnly() throws Exception {
        call("storeAccessToken", "accessToken", "access-0123456789abcdef");
        // Creates a key under every alias SecureStoreReset lists, so revocation has real keys to
        // delete.
        for (String alias : SecureStoreReset.KEY_ALIASES) {
            KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(alias, 3).setBlockModes("GCM").build());
            generator.generateKey();
        }
        SharedPreferences cache = activity.getSharedPreferences("fenrerix_sensitive_cache_v1", Context.MODE_PRIVATE);
        // Two cache ciphertexts plus one unrelated entry; only other must survive.
        cache.edit().putString("sensitive_cache_ciphertext_v1", "x").putString("attachment_cache_ciphertext_v1", "y")
            .putString("other", "z").commit();

        assertEquals(true, call("revokeSensitiveCacheKeys").value);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertFalse(keyStore.containsAlias("fenrerix_sensitive_cache_key_v1"));
        assertFalse(keyStore.containsAlias("fenrerix_attachment_cache_key_v1"));
        assertEquals(List.of("other"), List.copyOf(cache.getAll().keySet()));
        // Cache revocation leaves the token vault untouched.
        assertEquals("access-0123456789abcdef", call("readAccessToken").value);
        // Revoking again, with nothing left to delete, still returns true.
        assertEquals(true, call("revokeSensitiveCacheKeys").value);
    }

    @Test
    public void aDeviceSignatureVerifiesWithTheReportedKeyWhichStaysTheSame() throws Exception {
        Map<?, ?> info = (Map<?, ?>) call("getDeviceKeyInfo").value;
        Map<?, ?> signed = (Map<?, ?>) call("signDeviceChallenge", "payload", "nonce-1").value;
        assertTrue(verifies(info.get("publicKeySpki"), "nonce-1", signed.get("signature")));
        assertEquals(info.get("publicKeyFingerprint"), signed.get("publicKeyFingerprint"));
        // 43 characters is 32 bytes in unpadded Base64.
        assertEquals(43, ((String) signed.get("publicKeyFingerprint")).length());
        assertEquals("SHA256withECDSA", signed.get("algorithm"));
        // The key store in these tests reports neither hardware nor StrongBox backing.
        assertEquals(false, info.get("hardwareBacked"));
        assertEquals(false, info.get("strongBoxBacked"));
        // An equal map on the second call shows the key is created once and reused.
        assertEquals(info, call("getDeviceKeyInfo").value);

        // A single space is signed as it is, while an empty payload is refused.
        assertTrue(verifies(info.get("publicKeySpki"), " ", ((Map<?, ?>) call("signDeviceChallenge", "payload", " ").value).get("signature")));
        assertEquals("DEVICE_CHALLENGE_INVALID", call("signDeviceChallenge", "payload", "").errorCode);
        // 6000 euro signs, which are 18000 UTF-8 bytes, fail at signing with the signing-failed
        // code rather than the invalid code.
        assertEquals("DEVICE_CHALLENGE_SIGNING_FAILED", call("signDeviceChallenge", "payload", "\u20ac".repeat(6000)).errorCode);
    }

    @Test
    public void theAttestedKeyCarriesItsChallengeSignsAndRefusesAnotherChallenge() throws Exception {
        // Signing fails until an attested key exists.
        assertEquals("ATTESTED_DEVICE_CHALLENGE_SIGNING_FAILED", call("signAttestedDeviceChallenge", "payload", "p").errorCode);
        Map<?, ?> key = (Map<?, ?>) call("getOrCreateAttestedDeviceKey", "attestationChallenge", challenge(32, 7)).value;
        List<?> chain = (List<?>) key.get("certificateChainDer");
        CertificateFactory x509 = CertificateFactory.getInstance("X.509");
        X509Certificate leaf = (X509Certificate) x509.generateCertificate(new ByteArrayInputStream(Base64.decode((String) chain.get(0), URL_SAFE)));
        X509Certificate root = (X509Certificate) x509.generateCertificate(new ByteArrayInputStream(Base64.decode((String) chain.get(1), URL_SAFE)));
        // Throws unless the second certificate's key signed the leaf.
        leaf.verify(root.getPublicKey());
        assertArrayEquals(Base64.decode((String) key.get("publicKeySpki"), URL_SAFE), leaf.getPublicKey().getEncoded());
        // The Android key attestation extension; its bytes must contain the 32-byte challenge,
        // built here as a zero array with each zero replaced by 7.
        byte[] extension = leaf.getExtensionValue("1.3.6.1.4.1.11129.2.1.17");
        assertTrue(new String(extension, StandardCharsets.ISO_8859_1).contains(new String(new byte[32]).replace('\0', '\7')));
        assertEquals(false, key.get("strongBoxBacked"));

        Map<?, ?> signed = (Map<?, ?>) call("signAttestedDeviceChallenge", "payload", "nonce-2").value;
        assertTrue(verifies(key.get("publicKeySpki"), "nonce-2", signed.get("signature")));
        // An existing key is returned whatever the challenge; without it, another challenge is refused.
        assertEquals(key, call("getOrCreateAttestedDeviceKey", "attestationChallenge", challenge(32, 8)).value);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // After the key is deleted, challenge 8 is still refused while challenge 7 creates a new,
        // different key, so the first challenge outlives the key itself.
        keyStore.deleteEntry("fenrerix_device_identity_attested_v2");
        // The channel reports the refusal as KEY_UNAVAILABLE, while the direct call below throws
        // CHALLENGE_MISMATCH.
        assertEquals("ATTESTED_DEVICE_KEY_UNAVAILABLE", call("getOrCreateAttestedDeviceKey", "attestationChallenge", challenge(32, 8)).errorCode);
        try {
            DeviceKeyManager.INSTANCE.getOrCreateAttestedDeviceKey(activity, challenge(32, 8));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("ATTESTED_DEVICE_KEY_CHALLENGE_MISMATCH", e.getMessage());
        }
        assertNotEquals(key, call("getOrCreateAttestedDeviceKey", "attestationChallenge", challenge(32, 7)).value);

        // A 31-byte challenge comes back as unavailable, while a blank string is refused as
        // invalid.
        assertEquals("ATTESTED_DEVICE_KEY_UNAVAILABLE", call("getOrCreateAttestedDeviceKey", "attestationChallenge", challenge(31, 7)).errorCode);
        assertEquals("ATTESTED_DEVICE_KEY_CHALLENGE_INVALID", call("getOrCreateAttestedDeviceKey", "attestationChallenge", " ").errorCode);
        // Signing with no payload argument is refused as invalid.
        assertEquals("ATTESTED_DEVICE_CHALLENGE_INVALID", call("signAttestedDeviceChallenge").errorCode);
    }

    @Test
    public void assessReturnsItsReportAndPlayIntegrityHasNoProvider() {
        Map<?, ?> report = (Map<?, ?>) call("assess").value;
        // The keys are compared as a list, so the report must keep this exact insertion order.
        assertEquals(List.of("compromised", "indicators", "categories", "riskHint", "detector", "heuristic", "checkedAt",
            "googlePlayServicesRequired", "app", "device"), List.copyOf(report.keySet()));
        assertEquals("no_local_indicators", report.get("riskHint"));
        assertEquals("android_native_signals_v2", report.get("detector"));
        assertEquals("app.fenrerix.app", ((Map<?, ?>) report.get("app")).get("packageName"));
        assertEquals(Build.VERSION.SDK_INT, ((Map<?, ?>) report.get("device")).get("sdkInt"));

        // With no provider configured, the token request returns null.
        assertNull(call("requestPlayIntegrityToken", "requestHash", "h").value);
        assertEquals("request_invalid", ((Map<?, ?>) call("requestPlayIntegrityTokenStatus").value).get("category"));
        // A missing hash is request_invalid, but an empty one passes that check and reaches
        // provider_unconfigured.
        Map<?, ?> status = (Map<?, ?>) call("requestPlayIntegrityTokenStatus", "requestHash", "").value;
        assertEquals("provider_unconfigured", status.get("category"));
        assertEquals(false, status.get("providerConfigured"));
        // A method the handler does not know replies notImplemented.
        assertTrue(call("unknownMethod").notImplemented);
    }

    @Test
    public void theRiskHintFollowsRootTamperAndBootloaderIndicators() {
        // An orange boot state alone gives caution_candidate and does not set compromised.
        ShadowSystemProperties.override("ro.boot.verifiedbootstate", "orange");
        Map<?, ?> report = (Map<?, ?>) call("assess").value;
        assertEquals("caution_candidate", report.get("riskHint"));
        assertEquals(false, report.get("compromised"));

        // The test-keys tag raises the hint to review_required and is listed under the tamper
        // category.
        ShadowBuild.setTags("release-keys, test-keys");
        report = (Map<?, ?>) call("assess").value;
        assertEquals("review_required", report.get("riskHint"));
        assertEquals(List.of("build.test_keys"), ((Map<?, ?>) report.get("categories")).get("tamper"));

        PackageInfo manager = new PackageInfo();
        manager.packageName = "me.weishu.kernelsu";
        // Installing a package with this name adds a root indicator, sets compromised and raises
        // the hint to restricted_candidate.
        Shadows.shadowOf(activity.getPackageManager()).installPackage(manager);
        report = (Map<?, ?>) call("assess").value;
        assertEquals("restricted_candidate", report.get("riskHint"));
        assertEquals(true, report.get("compromised"));
        // The indicators come in root, boot, build order, whatever order the conditions were set
        // up in.
        assertEquals(List.of("root.manager_1", "boot.verified_state_unlocked", "build.test_keys"), report.get("indicators"));
    }
}
