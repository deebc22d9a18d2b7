package app.fenrerix.testhost;

import app.fenrerix.nativecall.CallPayloadEncoder;
import app.fenrerix.nativecall.EcKeys;
import app.fenrerix.nativecall.NativeCallPushSignaturePolicy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only key lookup: the app trusts a P-256 key pair of the tests' own (the pinned key's private half is the
 * real server's), for the same providers the program requires signatures from. {@link #sign} signs a push as the
 * server does. Use with {@code @Config(shadows = ShadowEcKeys.class)}.
 */
@Implements(EcKeys.class)
public class ShadowEcKeys {
    public static final String KEY_ID = "test-call-push-p256";
    private static final KeyPair SERVER = generate();

    private static KeyPair generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static NativeCallPushSignaturePolicy getProviderConfig(String provider) {
        boolean required = provider.trim().equalsIgnoreCase("huawei") || provider.trim().equalsIgnoreCase("fcm");
        return new NativeCallPushSignaturePolicy(required,
            Collections.singletonMap(KEY_ID, SERVER.getPublic().getEncoded()));
    }

    /** Adds the signature fields the server adds: ECDSA P-256 over the canonical form of the push. */
    public static Map<String, String> sign(Map<String, String> push) throws Exception {
        push.put("signatureVersion", "1");
        push.put("signatureAlg", "ECDSA_P256_SHA256_DER");
        push.put("signatureKeyId", KEY_ID);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(SERVER.getPrivate());
        signer.update(CallPayloadEncoder.INSTANCE.encode(push));
        push.put("signature", Base64.getUrlEncoder().withoutPadding().encodeToString(signer.sign()));
        return push;
    }

    /** Signs bytes as the server signs a Huawei capability link (ECDSA P-256, DER); the verifier asks for low S. */
    public static byte[] signBytes(byte[]... parts) throws Exception {
        while (true) {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(SERVER.getPrivate());
            for (byte[] part : parts) signer.update(part);
            byte[] der = signer.sign();
            // DER: 30 len 02 rlen r 02 slen s; retry until s <= n/2 (a fresh signature each time).
            int sOffset = 4 + der[3];
            java.math.BigInteger s = new java.math.BigInteger(1, java.util.Arrays.copyOfRange(der, sOffset + 2, der.length));
            if (s.compareTo(app.fenrerix.nativecall.CallCapabilityVerifier.halfCurveOrder) <= 0) return der;
        }
    }

    /** The signed body of a capability link: "ZHF1", then each field with its two-byte length. */
    public static byte[] capabilityBody(String... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("ZHF1".getBytes(StandardCharsets.US_ASCII));
        for (String field : fields) {
            byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length >> 8);
            out.write(bytes.length & 255);
            out.writeBytes(bytes);
        }
        return out.toByteArray();
    }
}
