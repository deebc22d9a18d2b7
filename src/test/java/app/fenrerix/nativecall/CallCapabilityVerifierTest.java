/*
 * Tests CallCapabilityVerifier's parsing of capability links. A link is the app's scheme and cap
 * host, then C1, the base64url body and a DER ECDSA signature, separated by dots. Each case builds
 * a link from a fixed body and a hand-made signature and reduces the result to the rejection
 * reason, or valid. Any link that parses must fail on the signature as tampered; links with
 * another form or a non-canonical encoding are malformed.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;

import app.fenrerix.testhost.ShadowEcKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class CallCapabilityVerifierTest {
    /**
     * The identity the capability's fields are checked against.
     */
    private static final HuaweiFallbackIdentity EXPECTED = new HuaweiFallbackIdentity(
        "user-1", "inst-1", "sec-1", "token", "app.fenrerix.app", 78L, true, true);

    /**
     * Base64url without padding, the only encoding the verifier accepts.
     */
    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** "ZHF1" and the 16 length-prefixed fields; the key id is the pinned huawei key's id. */
    private static byte[] body() {
        String[] fields = {"1", "example-call-push-p256-ff9d3c6a6b6612db", "app.fenrerix.app", "78", "huawei",
            "A".repeat(43), "B".repeat(43), "c".repeat(64), "evt-1", "call-1", "audio", "false", "answer",
            "AAAAAAAAAAAAAAAAAAAAAA", "1000", "61000"};
        return ShadowEcKeys.capabilityBody(fields);
    }

    /**
     * Builds a DER ECDSA signature: a SEQUENCE of two INTEGERs. The 4 in the length covers the two
     * tag bytes and two length bytes. Traced for r = s = 1, it gives 30 06 02 01 01 02 01 01.
     * Single-byte lengths are enough, because the inputs here keep the total under 128.
     */
    private static byte[] derSignature(BigInteger r, BigInteger s) {
        // toByteArray gives the minimal two's-complement form, which adds a leading zero byte when
        // the top bit is set, as DER needs.
        byte[] rb = r.toByteArray();
        byte[] sb = s.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(4 + rb.length + sb.length);
        out.write(0x02);
        out.write(rb.length);
        out.writeBytes(rb);
        out.write(0x02);
        out.write(sb.length);
        out.writeBytes(sb);
        return out.toByteArray();
    }

    private static String verify(String link) {
        VerifyResult result = CallCapabilityVerifier.verifyCallCapability(link, EXPECTED, 30000L, 0);
        // Collapses the result into one string, so each case checks a single value.
        return result instanceof Rejected ? ((Rejected) result).reason : "valid";
    }

    @Test
    public void aWellFormedLinkOnTheAppsSchemeReachesTheSignatureCheck() {
        // r = s = 1 is well formed DER and a low S, so parsing succeeds and only verification
        // fails.
        String payload = "C1." + b64(body()) + "." + b64(derSignature(BigInteger.ONE, BigInteger.ONE));
        // The callers build fenrerix-huawei-call://cap/…; such a link is parsed and fails only on its signature.
        assertEquals("tampered", verify("fenrerix-huawei-call://cap/" + payload));
        // A different scheme, a query string or an extra path segment each make the whole link
        // malformed.
        assertEquals("malformed", verify("other-huawei-call://cap/" + payload));
        assertEquals("malformed", verify("fenrerix-huawei-call://cap/" + payload + "?x=1"));
        assertEquals("malformed", verify("fenrerix-huawei-call://cap/x/" + payload));
    }

    @Test
    public void onlyTheCanonicalEncodingOfBodyAndSignatureIsAccepted() {
        String signature = b64(derSignature(BigInteger.ONE, BigInteger.ONE));
        // Padding, and a final character whose spare bits are set, both fail the round trip.
        assertEquals("malformed", verify("fenrerix-huawei-call://cap/C1." + b64(body()) + "=." + signature));
        String body = b64(body());
        char last = body.charAt(body.length() - 1);
        String nonCanonical = body.substring(0, body.length() - 1) + (char) (last + 1);
        assertEquals("malformed", verify("fenrerix-huawei-call://cap/C1." + nonCanonical + "." + signature));
        // A high S value (above n/2) is a second encoding of the same signature and is refused.
        BigInteger highS = CallCapabilityVerifier.curveOrder.subtract(BigInteger.ONE);
        assertEquals("malformed", verify("fenrerix-huawei-call://cap/C1." + body + "."
            + b64(derSignature(BigInteger.ONE, highS))));
    }
}
