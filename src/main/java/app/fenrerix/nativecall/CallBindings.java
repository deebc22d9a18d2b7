package app.fenrerix.nativecall;

import java.util.Base64;

/**
 * The names CallCapabilityVerifier uses for the binding primitives of CallActionTokens. The
 * device binding is the owner digest, so a capability's deviceBinding equals the claiming owner's
 * ownerDigestToken; the token binding is the hex SHA-256 of the trimmed push token.
 */
public abstract class CallBindings extends CallActionTokens {
    public static final Base64.Encoder encoder = BASE64_ENCODER;

    public static byte[] userBytes(String userId) {
        return encodeLengthPrefixed(userId);
    }

    public static byte[] deviceDigest(String userId, String installationDeviceId, String securityDeviceId) {
        return buildOwnerDigest(userId, installationDeviceId, securityDeviceId);
    }

    public static String tokenDigest(String token) {
        return tokenFingerprint(token);
    }
}
