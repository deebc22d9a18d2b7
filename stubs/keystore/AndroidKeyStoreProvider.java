// Stand-in for the device's Android Keystore JCA provider ("AndroidKeyStore"), which Robolectric lacks.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * A software keystore: entries live in memory under the alias their KeyGenParameterSpec names, and the JVM's own providers do the
 * crypto (AES keys for GCM, EC P-256 key pairs for SHA256withECDSA). Keys report KeyInfo as software keys outside
 * secure hardware; there is no StrongBox, so a spec asking for one fails in generation with
 * StrongBoxUnavailableException, as on a device without it. An EC key's certificate is self-signed from the spec's
 * subject, serial and dates; with an attestation challenge its chain is the key's certificate, carrying the challenge
 * in a KeyDescription extension at software level, signed by a stand-in attestation root, then that root.
 */
public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
    static KeyPair attestationRoot;
    static X509Certificate attestationRootCertificate;

    private static final byte[] ECDSA_WITH_SHA256 = {0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x04, 0x03, 0x02};
    private static final byte[] KEY_ATTESTATION = {0x06, 0x0A, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0xD6, 0x79, 0x02, 0x01, 0x11};

    static final class Entry {
        final Key key;
        final Certificate[] chain;
        final KeyGenParameterSpec spec;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain, KeyGenParameterSpec spec) {
            this.key = key;
            this.chain = chain;
            this.spec = spec;
        }
    }

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Stand-in for the Android Keystore provider");
        service("KeyStore", "AndroidKeyStore", Store::new);
        // No SecretKeyFactory service is registered, so AES keys can't be asked for KeyInfo here,
        // while the device provider answers that through SecretKeyFactory.
        service("KeyGenerator", "AES", AesGenerator::new);
        service("KeyPairGenerator", "EC", EcGenerator::new);
        service("KeyFactory", "EC", EcKeyFactory::new);
    }

    /**
     * Installs an empty keystore (a fresh device) from the running sandbox, so the provider's classes are the ones the
     * app's code sees. The host part calls it in test setup.
     */
    public static synchronized void install() {
        Security.removeProvider("AndroidKeyStore");
        ENTRIES.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private void service(String type, String algorithm, Supplier<Object> factory) {
        putService(new Service(this, type, algorithm, getClass().getName() + "$" + type, null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return factory.get();
            }
        });
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { Entry e = ENTRIES.get(alias); return e == null ? null : e.key; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { Entry e = ENTRIES.get(alias); return e == null || e.chain == null ? null : e.chain.clone(); }
        @Override public Certificate engineGetCertificate(String alias) { Entry e = ENTRIES.get(alias); return e == null || e.chain == null ? null : e.chain[0]; }
        @Override public Date engineGetCreationDate(String alias) { Entry e = ENTRIES.get(alias); return e == null ? null : e.created; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { ENTRIES.put(alias, new Entry(key, chain, null)); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("Encoded keys are not supported"); }
        /**
         * The device keystore holds trusted certificate entries, but this store rejects them, and
         * engineIsCertificateEntry reports no alias as one.
         */
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException { throw new KeyStoreException("Certificate entries are not supported"); }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException("Can't store AndroidKeyStore"); }
        /**
         * The stream and password are ignored, whereas the device keystore throws
         * IllegalArgumentException for a non-null stream.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (e.getValue().chain != null && e.getValue().chain[0].equals(cert)) return e.getKey();
            }
            return null;
        }
    }

    static KeyGenParameterSpec keyGenSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
        return (KeyGenParameterSpec) params;
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom random) { throw new InvalidParameterException("KeyGenParameterSpec required"); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new InvalidParameterException("KeyGenParameterSpec required"); }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
            if (random != null) this.random = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // A StrongBox-backed spec is not checked for AES, so generation succeeds here, while a
            // device without StrongBox throws StrongBoxUnavailableException.
            if (spec == null) throw new IllegalStateException("Not initialized");
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
            random.nextBytes(bytes);
            // The returned key gives its bytes through getEncoded, whereas Android Keystore keys
            // return null there and keep their material out of the app.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null, spec));
            return key;
        }
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override public void initialize(int keySize, SecureRandom random) { throw new InvalidParameterException("KeyGenParameterSpec required"); }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            if (spec.isStrongBoxBacked()) throw new StrongBoxUnavailableException("No StrongBox on this device");
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                // A spec that sets only a key size still gets P-256 here, whereas the device
                // keystore picks the curve from the key size, so 384 gives P-384.
                generator.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
                KeyPair pair = generator.generateKeyPair();
                byte[] challenge = spec.getAttestationChallenge();
                Certificate[] chain;
                if (challenge == null) {
                    chain = new Certificate[]{certificate(pair.getPublic(), pair.getPrivate(), spec.getCertificateSubject(), null)};
                } else {
                    X509Certificate root = attestationRoot();
                    // Both authorization lists are left empty, whereas a device's attestation
                    // records the key's properties in them.
                    byte[] keyDescription = der(0x30, der(0x02, new byte[]{3}), der(0x0A, new byte[]{0}), der(0x02, new byte[]{4}),
                            der(0x0A, new byte[]{0}), der(0x04, challenge), der(0x04), der(0x30), der(0x30));
                    byte[] extension = der(0x30, KEY_ATTESTATION, der(0x04, keyDescription));
                    chain = new Certificate[]{certificate(pair.getPublic(), attestationRoot.getPrivate(), root.getSubjectX500Principal(), extension), root};
                }
                // The stored private key is an ordinary JDK key whose encoding is available,
                // whereas a device returns a keystore key whose getEncoded gives null.
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), chain, spec));
                return pair;
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Failed to generate key pair", e);
            }
        }

        private X509Certificate certificate(PublicKey key, PrivateKey signer, X500Principal issuer, byte[] extension) throws GeneralSecurityException {
            return AndroidKeyStoreProvider.certificate(key, spec.getCertificateSubject(), spec.getCertificateSerialNumber(),
                    spec.getCertificateNotBefore(), spec.getCertificateNotAfter(), signer, issuer, extension);
        }
    }

    static synchronized X509Certificate attestationRoot() throws GeneralSecurityException {
        if (attestationRootCertificate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            attestationRoot = generator.generateKeyPair();
            X500Principal name = new X500Principal("CN=Android Keystore Stand-in Attestation Root");
            attestationRootCertificate = certificate(attestationRoot.getPublic(), name, BigInteger.ONE, new Date(0L),
                    new Date(2461449600000L), attestationRoot.getPrivate(), name, null);
        }
        return attestationRootCertificate;
    }

    /** A DER X.509 v3 certificate, signed with SHA256withECDSA and read back through the JDK's CertificateFactory. */
    static X509Certificate certificate(PublicKey key, X500Principal subject, BigInteger serial, Date notBefore, Date notAfter,
            PrivateKey signer, X500Principal issuer, byte[] extension) throws GeneralSecurityException {
        byte[] algorithm = der(0x30, ECDSA_WITH_SHA256);
        byte[] tbs = der(0x30, der(0xA0, der(0x02, new byte[]{2})), der(0x02, serial.toByteArray()), algorithm, issuer.getEncoded(),
                der(0x30, time(notBefore), time(notAfter)), subject.getEncoded(), key.getEncoded(),
                extension == null ? new byte[0] : der(0xA3, der(0x30, extension)));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signer);
        signature.update(tbs);
        byte[] encoded = der(0x30, tbs, algorithm, der(0x03, new byte[]{0}, signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    static byte[] time(Date date) {
        ZonedDateTime t = date.toInstant().atZone(ZoneOffset.UTC);
        boolean utcTime = t.getYear() >= 1950 && t.getYear() < 2050;
        String text = DateTimeFormatter.ofPattern(utcTime ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'").format(t);
        return der(utcTime ? 0x17 : 0x18, text.getBytes(StandardCharsets.US_ASCII));
    }

    static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.writeBytes(part);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n >= 256) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 128) {
            out.write(0x81);
        }
        out.write(n);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /** KeyInfo for the keystore's own EC keys; every other spec is the JDK's. */
    public static final class EcKeyFactory extends KeyFactorySpi {
        private static KeyFactory jdk() throws GeneralSecurityException {
            return KeyFactory.getInstance("EC");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            if (!KeyInfo.class.equals(keySpec)) {
                try {
                    return jdk().getKeySpec(key, keySpec);
                } catch (GeneralSecurityException e) {
                    throw new InvalidKeySpecException(e);
                }
            }
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                KeyGenParameterSpec spec = e.getValue().spec;
                // Entries added through setKeyEntry carry no spec, so they get no KeyInfo here,
                // whereas a device reports KeyInfo for imported keys too, with an imported origin.
                if (spec == null || !e.getValue().key.equals(key)) continue;
                int keySize = ((ECKey) key).getParams().getCurve().getField().getFieldSize();
                return (T) new KeyInfo(e.getKey(), false, KeyProperties.ORIGIN_GENERATED, keySize, spec.getKeyValidityStart(),
                        spec.getKeyValidityForOriginationEnd(), spec.getKeyValidityForConsumptionEnd(), spec.getPurposes(),
                        spec.getEncryptionPaddings(), spec.getSignaturePaddings(), spec.getDigests(), spec.getBlockModes(),
                        spec.isUserAuthenticationRequired(), spec.getUserAuthenticationValidityDurationSeconds(),
                        spec.getUserAuthenticationType(), false, spec.isUserAuthenticationValidWhileOnBody(),
                        spec.isUnlockedDeviceRequired(), spec.isUserPresenceRequired(), spec.isInvalidatedByBiometricEnrollment(),
                        spec.isUserConfirmationRequired(), KeyProperties.SECURITY_LEVEL_SOFTWARE, KeyProperties.UNRESTRICTED_USAGE_COUNT);
            }
            throw new InvalidKeySpecException("Not an AndroidKeyStore key");
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            try {
                return jdk().generatePublic(keySpec);
            } catch (InvalidKeySpecException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new InvalidKeySpecException(e);
            }
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Private keys can't be imported this way");
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            try {
                return jdk().translateKey(key);
            } catch (InvalidKeyException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
        }
    }
}
