/*
 * Checks the byte formats in CallActionTokens against fixed digests. These are the versioned,
 * length-prefixed action token, the owner digest over three ids, the fingerprint of a trimmed
 * token and the two-byte length prefix. Several cases move characters from one id to the next: the
 * plain concatenation stays the same but the result must change, which shows each field carries
 * its own length.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallActionTokensTest {
    /**
     * A fixed 32-byte secret holding bytes 0 to 31, so the expected tokens are reproducible.
     */
    private static final byte[] SECRET = new byte[32];

    static {
        for (int i = 0; i < 32; i++) {
            SECRET[i] = (byte) i;
        }
    }

    @Test
    public void actionTokenIsTheDigestOfTheVersionedLengthPrefixedRequest() throws Exception {
        // Expected values computed outside the app: base64url(SHA-256("fenrerix-native-call-action-v2\n"
        // || secret || len16 eventId || len16 callId || action code || 00000000)).
        assertEquals("jcrpqFRjZ3PR8q1QOOB1T2REm5D2U4WnUWbvZXglT1c",
            CallActionTokens.buildActionToken("evt-1", "call-1", "answer", SECRET));
        assertEquals("sEgUROXlbgdQYU4gZ6erhmBurk0SAE2pa1yie0zjby8",
            CallActionTokens.buildActionToken("evt-1", "call-1", "decline", SECRET));
        // The ids are length-prefixed, so moving a character between them changes the token.
        assertNotEquals(CallActionTokens.buildActionToken("evt-1", "call-1", "answer", SECRET),
            CallActionTokens.buildActionToken("evt-1c", "all-1", "answer", SECRET));
    }

    @Test
    public void actionTokenRejectsOtherActionsAndSecretsThatAreNot32Bytes() {
        // Only the actions the token format knows are accepted; ignore is refused.
        assertThrows(IllegalArgumentException.class,
            () -> CallActionTokens.buildActionToken("evt-1", "call-1", "ignore", SECRET));
        // The secret's length is checked: 31 bytes is refused.
        assertThrows(IllegalArgumentException.class,
            () -> CallActionTokens.buildActionToken("evt-1", "call-1", "answer", new byte[31]));
    }

    @Test
    public void ownerDigestBindsAllThreeIdsAndIsWhatTheOwnerIdentityPublishes() {
        byte[] digest = CallActionTokens.buildOwnerDigest("user-1", "inst-1", "sec-1");
        assertEquals("bb77b4d7d47eec28d612d4ede03fb0596f7d10f981e2773a09f68550b8fcacc8", hex(digest));
        // The identity built from the same three ids publishes its digest as a base64url token
        // without padding.
        assertEquals("u3e019R-7CjWEtTt4D-wWW99EPmB4nc6CfaFULj8rMg",
            new NativeCallActionOwnerIdentity("user-1", "inst-1", "sec-1", true).ownerDigestToken());
        // As with the action token, shifting a character from the user id into the next id must
        // change the digest.
        assertNotEquals(hex(digest), hex(CallActionTokens.buildOwnerDigest("user-1i", "nst-1", "sec-1")));
    }

    @Test
    public void tokenFingerprintHashesTheTrimmedTokenAndLeavesBlankTokensEmpty() {
        // Surrounding spaces and the newline are trimmed before hashing, so this equals the
        // fingerprint of "tok".
        assertEquals("1a7674eb4ee78df7e1ac439a93c3fa8e3c945784d4dec9fd8e3011738b2f1d62",
            CallActionTokens.tokenFingerprint("  tok \n"));
        // A token that is blank after trimming yields an empty string, not the hash of an empty
        // string.
        assertEquals("", CallActionTokens.tokenFingerprint("   "));
    }

    @Test
    public void lengthPrefixIsTwoBytesAndCapsTheFieldAt65535Bytes() {
        // The prefix is the length in two big-endian bytes (0, 3) followed by the UTF-8 bytes of
        // "abc".
        assertEquals("[0, 3, 97, 98, 99]", Arrays.toString(CallActionTokens.encodeLengthPrefixed("abc")));
        char[] big = new char[65536];
        Arrays.fill(big, 'a');
        // 65536 bytes does not fit in two bytes; 65535 is the largest length the prefix holds.
        assertThrows(IllegalArgumentException.class, () -> CallActionTokens.encodeLengthPrefixed(new String(big)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 255 stops a negative byte from sign-extending, so each byte prints as
            // exactly two hex digits.
            out.append(String.format("%02x", b & 255));
        }
        return out.toString();
    }
}
