/*
 * Checks the push-signature policy EcKeys returns for each provider, and its EC public-key parser.
 * Provider names are passed with surrounding spaces and in lowercase. The parser is fed DER
 * encodings from the JDK's key generators plus three stray bytes, and must return a key only for a
 * P-256 key.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class EcKeysTest {
    @Test
    public void providerPolicyRequiresSignaturesForFcmAndHuaweiAndCarriesThePinnedKey() {
        NativeCallPushSignaturePolicy huawei = EcKeys.getProviderConfig(" Huawei ");
        assertTrue(huawei.required);
        assertTrue(EcKeys.getProviderConfig("fcm").required);
        assertFalse(EcKeys.getProviderConfig("apns").required);
        // The embedded key passes its fingerprint pin, so it is offered under its key id as a P-256 key.
        assertEquals(1, huawei.publicKeys.size());
        // The policy's map holds raw bytes, so the value is cast before parsing; a rejected input
        // comes back as null rather than an exception.
        byte[] spki = (byte[]) huawei.publicKeys.get("example-call-push-p256-ff9d3c6a6b6612db");
        assertNotNull(EcKeys.parseEcPublicKey(spki));
    }

    @Test
    public void onlyP256PublicKeysParse() throws Exception {
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        assertNotNull(EcKeys.parseEcPublicKey(ec.generateKeyPair().getPublic().getEncoded()));
        // Reusing the generator with a new curve spec yields a P-384 key, which must be refused
        // even though it is an EC key.
        ec.initialize(new ECGenParameterSpec("secp384r1"));
        assertNull(EcKeys.parseEcPublicKey(ec.generateKeyPair().getPublic().getEncoded()));
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        assertNull(EcKeys.parseEcPublicKey(rsa.generateKeyPair().getPublic().getEncoded()));
        assertNull(EcKeys.parseEcPublicKey(new byte[] {1, 2, 3}));
    }
}
