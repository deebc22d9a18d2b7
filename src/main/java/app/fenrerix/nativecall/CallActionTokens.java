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
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callId, "callId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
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
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ascii, "US_ASCII");
        byte[] bytes = "fenrerix-native-call-action-v2\n".getBytes(ascii);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        out.write(bytes);
        out.write(installationSecret);
        out.write(encodeLengthPrefixed(callEventId));
        out.write(encodeLengthPrefixed(callId));
        out.write(actionCode);
        out.write(ByteBuffer.allocate(4).putInt(0).array());
        byte[] payload = out.toByteArray();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(payload, "toByteArray(...)");
        byte[] digest = sha256(payload);
        String encoded = BASE64_ENCODER.encodeToString(digest);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        return encoded;
    }

    public static byte[] buildOwnerDigest(String userId, String installationDeviceId, String securityDeviceId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(installationDeviceId, "installationDeviceId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(securityDeviceId, "securityDeviceId");
        Charset ascii = StandardCharsets.US_ASCII;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ascii, "US_ASCII");
        byte[] bytes = "fenrerix-action-owner-v1\u0000".getBytes(ascii);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] ownerBytes = kotlin.collections.ArraysKt.plus(kotlin.collections.ArraysKt.plus(kotlin.collections.ArraysKt.plus(bytes, encodeLengthPrefixed(userId)), encodeLengthPrefixed(installationDeviceId)), encodeLengthPrefixed(securityDeviceId));
        return sha256(ownerBytes);
    }

    public static byte[] encodeLengthPrefixed(String value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        Charset charset = StandardCharsets.UTF_8;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
        byte[] bytes = value.getBytes(charset);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        if (!(bytes.length <= 65535)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] array = ByteBuffer.allocate(bytes.length + 2).putShort((short) bytes.length).put(bytes).array();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return array;
    }

    public static byte[] sha256(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return digest;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static String tokenFingerprint(String token) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(token, "token");
        String trimmed = kotlin.text.StringsKt.trim(token).toString();
        if (trimmed.length() == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
        byte[] bytes = trimmed.getBytes(charset);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return kotlin.collections.ArraysKt.joinToString(sha256(bytes), "", "", "", -1, "...", new ValueMapper(2));
    }

    // The names CallActionProcessor uses for the members above.
    public static final Base64.Encoder base64Encoder = BASE64_ENCODER;

    public static byte[] digest(byte[] bytes) {
        return sha256(bytes);
    }

    public static byte[] ownerDigest(String userId, String installationDeviceId, String securityDeviceId) {
        return buildOwnerDigest(userId, installationDeviceId, securityDeviceId);
    }

    /** buildActionToken for Kotlin-style callers: the in-memory stream never really throws IOException. */
    public static String actionRequestId(String callEventId, String callId, String action, byte[] ownerDigest) {
        try {
            return buildActionToken(callEventId, callId, action, ownerDigest);
        } catch (IOException error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
