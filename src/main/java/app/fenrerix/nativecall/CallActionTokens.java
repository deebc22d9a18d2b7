package app.fenrerix.nativecall;

import app.camera.ValueMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public abstract class CallActionTokens {
    public static final Base64.Encoder BASE64_ENCODER = Base64.getUrlEncoder().withoutPadding();

    public static String buildActionToken(String callEventId, String callId, String action, byte[] installationSecret) throws IOException {
        l5.i_2.e(callEventId, "callEventId");
        l5.i_2.e(callId, "callId");
        l5.i_2.e(action, "action");
        if (!(installationSecret.length == 32)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int actionCode;
        switch (action) {
            case "answer":
                actionCode = 1;
                break;
            case "decline":
                actionCode = 2;
                break;
            default:
                throw new IllegalArgumentException("unsupported action");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Charset ascii = StandardCharsets.US_ASCII;
        l5.i_2.d(ascii, "US_ASCII");
        byte[] bytes = "fenrerix-native-call-action-v2\n".getBytes(ascii);
        l5.i_2.d(bytes, "getBytes(...)");
        out.write(bytes);
        out.write(installationSecret);
        out.write(encodeLengthPrefixed(callEventId));
        out.write(encodeLengthPrefixed(callId));
        out.write(actionCode);
        out.write(ByteBuffer.allocate(4).putInt(0).array());
        byte[] payload = out.toByteArray();
        l5.i_2.d(payload, "toByteArray(...)");
        byte[] digest = sha256(payload);
        String encoded = BASE64_ENCODER.encodeToString(digest);
        l5.i_2.d(encoded, "encodeToString(...)");
        return encoded;
    }

    public static byte[] buildOwnerDigest(String userId, String installationDeviceId, String securityDeviceId) {
        l5.i_2.e(userId, "userId");
        l5.i_2.e(installationDeviceId, "installationDeviceId");
        l5.i_2.e(securityDeviceId, "securityDeviceId");
        Charset ascii = StandardCharsets.US_ASCII;
        l5.i_2.d(ascii, "US_ASCII");
        byte[] bytes = "fenrerix-action-owner-v1\u0000".getBytes(ascii);
        l5.i_2.d(bytes, "getBytes(...)");
        byte[] ownerBytes = Y4.i_2.V(Y4.i_2.V(Y4.i_2.V(bytes, encodeLengthPrefixed(userId)), encodeLengthPrefixed(installationDeviceId)), encodeLengthPrefixed(securityDeviceId));
        return sha256(ownerBytes);
    }

    public static byte[] encodeLengthPrefixed(String value) {
        l5.i_2.e(value, "value");
        Charset charset = StandardCharsets.UTF_8;
        l5.i_2.d(charset, "UTF_8");
        byte[] bytes = value.getBytes(charset);
        l5.i_2.d(bytes, "getBytes(...)");
        if (!(bytes.length <= 65535)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] array = ByteBuffer.allocate(bytes.length + 2).putShort((short) bytes.length).put(bytes).array();
        l5.i_2.d(array, "array(...)");
        return array;
    }

    public static byte[] sha256(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            l5.i_2.d(digest, "digest(...)");
            return digest;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static String tokenFingerprint(String token) {
        l5.i_2.e(token, "token");
        String trimmed = r5.g_2.c0(token).toString();
        if (trimmed.length() == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        l5.i_2.d(charset, "UTF_8");
        byte[] bytes = trimmed.getBytes(charset);
        l5.i_2.d(bytes, "getBytes(...)");
        return Y4.i_2.S(sha256(bytes), "", new ValueMapper(2), 30);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
