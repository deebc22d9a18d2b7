package app.fenrerix.nativecall;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Verifies Huawei fallback call capabilities signed with ECDSA P-256.
 *
 * The signature must be strict DER with a low-S value; the body is "ZHF1"
 * followed by length-prefixed UTF-8 fields.
 */
public final class CallCapabilityVerifier {
    /**
     * Used together by decodeBase64Url: a value is decoded, then re-encoded without padding, and
     * the two strings must match exactly.
     */
    public static final Base64.Decoder urlDecoder = Base64.getUrlDecoder();
    public static final Base64.Encoder urlEncoderNoPadding =
        Base64.getUrlEncoder().withoutPadding();

    /**
     * Kotlin Regex.matches requires the whole input to match, so none of these patterns need
     * anchors.
     */
    public static final kotlin.text.Regex base64UrlPattern = new kotlin.text.Regex("[A-Za-z0-9_-]+");
    /**
     * Used for the signed key id: 1 to 64 characters, and the first must be a letter or digit.
     */
    public static final kotlin.text.Regex appIdPattern =
        new kotlin.text.Regex("[A-Za-z0-9][A-Za-z0-9._-]{0,63}");
    /**
     * 43 unpadded base64url characters carry 258 bits, which is exactly 32 bytes plus 2 spare
     * bits.
     */
    public static final kotlin.text.Regex keyPattern = new kotlin.text.Regex("[A-Za-z0-9_-]{43}");
    /**
     * 64 lowercase hex digits, so 32 bytes; uppercase digits are rejected.
     */
    public static final kotlin.text.Regex sha256HexPattern = new kotlin.text.Regex("[a-f0-9]{64}");
    /**
     * 22 base64url characters carry 132 bits, so 16 bytes plus 4 spare bits that the round trip in
     * decodeBase64Url forces to zero.
     */
    public static final kotlin.text.Regex shortIdPattern = new kotlin.text.Regex("[A-Za-z0-9_-]{22}");
    /**
     * No sign and no leading zero, so "0", "+5" and "007" all fail; values too large for a long
     * are caught later by toLongOrNull.
     */
    public static final kotlin.text.Regex positiveIntPattern = new kotlin.text.Regex("[1-9][0-9]*");

    /**
     * Group order n of P-256; a signature's r must lie in [1, n-1].
     */
    public static final BigInteger curveOrder = new BigInteger(
        "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551", 16);
    /**
     * floor(n/2). Because (r, n-s) verifies whenever (r, s) does, accepting only s at or below
     * this value leaves one accepted encoding per signature.
     */
    public static final BigInteger halfCurveOrder = curveOrder.shiftRight(1);

    /**
     * Fed to the verifier before the body, so the signed message is these bytes followed by the
     * body; a signer must prefix exactly the same bytes, including the trailing NUL.
     */
    public static final byte[] fallbackActionDomainTag =
        "orvan-huawei-fallback-action-v1\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    /**
     * The parser reads only the size and order of this list: the body must hold exactly 16 fields,
     * and each field is read below by its index here (0 is version, 15 is expiresAtMs).
     */
    public static final java.util.List payloadFieldNames = kotlin.collections.CollectionsKt.listOf(new String[] {
        "version", "keyId", "appBinding", "targetVersionCode",
        "provider", "calleeBinding", "deviceBinding", "tokenBinding",
        "callEventId", "callId", "callType", "groupCall",
        "action", "jti", "issuedAtMs", "expiresAtMs",
    });

    // ---------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------

    public static boolean constantTimeEquals(String a, String b) {
        // MessageDigest.isEqual does not stop at the first differing byte; strings of different
        // length compare unequal.
        byte[] ab = a.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] bb = b.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
            return MessageDigest.isEqual(ab, bb);
    }

    public static byte[] decodeBase64Url(String value) {
        try {
            // Throws IllegalArgumentException on characters outside the URL alphabet; the catch
            // below turns this into null.
            byte[] bytes = urlDecoder.decode(value);
            // Canonical round-trip check: reject padded/invalid encodings.
            if (!urlEncoderNoPadding.encodeToString(bytes).equals(value)) {
                return null;
            }
            return bytes;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Parse one strict DER INTEGER from {@code input} starting at {@code offset}.
     * Returns the value and the offset after it, or null on any structural problem.
     */
    public static kotlin.Pair parseDerInteger(byte[] input, int offset) {
        // The tag byte and the length byte must both be present.
        if (offset < 0 || offset + 2 > input.length) return null;
        if ((input[offset] & 0xff) != 0x02) return null;

        // Only the short length form is accepted; a long-form byte of 0x80 or more is rejected by
        // the bound on the next check.
        int length = input[offset + 1] & 0xff;
        int valueStart = offset + 2;
        int valueEnd = valueStart + length;
        // 1 to 33 value bytes: a 32-byte magnitude plus one leading zero byte when its top bit is
        // set.
        if (length < 1 || length >= 34) return null;
        if (valueEnd > input.length) return null;

        int firstByte = input[valueStart] & 0xff;
        // A set top bit would make the DER integer negative.
        if ((firstByte & 0x80) != 0) return null;
        // A leading zero is allowed only when it is needed: 00 80 passes, while 00 7F is rejected
        // as non-minimal.
        if (length > 1 && firstByte == 0) {
            int secondByte = input[valueStart + 1] & 0xff;
            if ((secondByte & 0x80) == 0) return null;
        }

        // Signum 1 reads the bytes as an unsigned big-endian magnitude.
        BigInteger value = new BigInteger(1,
            kotlin.collections.ArraysKt.copyOfRange(input, valueStart, valueEnd));
        return new kotlin.Pair(value, valueEnd);
    }

    /** Text validation for the action-binding fields. */
    public static boolean isValidText(String value) {
        // Bounds are 1 to 512 UTF-16 units and, below, at most 1024 UTF-8 bytes.
        if (value.length() <= 0 || value.length() > 512) return false;
        byte[] utf8 = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (utf8.length > 1024) return false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // isISOControl covers U+0000 to U+001F and U+007F to U+009F.
            if (Character.isISOControl(c)) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------
    // Main verify
    // ---------------------------------------------------------------------------

    public static VerifyResult verifyCallCapability(
            String linkUrl,
            HuaweiFallbackIdentity expected,
            long nowMsArg,
            int nowMsDefaultArg) {
        // When bit 4 of nowMsDefaultArg is set, nowMsArg is ignored and the wall clock is used;
        // otherwise the given time is used as is.
        boolean nowMsIsDefault = (nowMsDefaultArg & 4) != 0;
        long now = nowMsIsDefault ? System.currentTimeMillis() : nowMsArg;

        // ---- Provider / key lookup ----
        Map providers = EcKeys.getProviderConfig("huawei").publicKeys;

        // Destructure the current-call binding once. Everything the verifier
        // compares against the link's signed fields comes from these locals.
        String packageName = expected.packageName;
        String huaweiToken = expected.huaweiToken;
        String securityDeviceId = expected.securityDeviceId;
        String userDeviceId = expected.installationDeviceId;
        String userId = expected.userId;
        boolean userIsKnown = expected.authenticated;
        boolean tokenReady = expected.huaweiRegistrationCurrent;
        long targetVersionCode = expected.versionCode;

        // ---- Malformed path ----
        String payload = null;
        {
            // A null link becomes empty and is then rejected as "malformed" along with every other
            // URI failure.
            String trimmedLink = linkUrl == null ? null
                : kotlin.text.StringsKt.trim(linkUrl).toString();
            if (trimmedLink == null) trimmedLink = "";

            // After trimming, the link must be 1 to 1088 characters long.
            if (trimmedLink.length() != 0 && trimmedLink.length() <= 1088) {
                try {
                    URI parsed = new URI(trimmedLink);
                    // Scheme and raw authority must match exactly, and a query, fragment, user
                    // info or port all disqualify the link; new URI throws URISyntaxException,
                    // which the catch absorbs.
                    boolean structuralValid =
                        "fenrerix-huawei-call".equals(parsed.getScheme())
                            && "cap".equals(parsed.getRawAuthority())
                            && parsed.getRawQuery() == null
                            && parsed.getRawFragment() == null
                            && parsed.getRawUserInfo() == null
                            && parsed.getPort() == -1;
                    if (structuralValid) {
                        String rawPath = parsed.getRawPath();
                        if (rawPath != null && rawPath.length() > 0
                                && P.r_2.I(rawPath.charAt(0), '/', false)
                                && rawPath.length() > 1) {
                            // After stripping the leading "/", the remainder must
                            // not contain another "/".
                            int nextSlash = kotlin.text.StringsKt.indexOf(rawPath, '/', 1, false);
                            if (nextSlash < 0) {
                                // The path without its leading slash; because the raw path is
                                // used, percent-escapes fail the pattern below.
                                String candidate = rawPath.substring(1);
                                if (Pattern.compile(
                                        "C1\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")
                                        .matcher(candidate).matches()) {
                                    payload = candidate;
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // malformed URI
                }
            }
        }

        if (payload == null) {
            return new Rejected("malformed");
        }

        // ---- Encoded bounds ----
        {
            // The payload is ASCII after the pattern match, so its byte count equals its length
            // and must be 1 to 1024.
            byte[] bytes = payload.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            if (bytes.length < 1 || bytes.length >= 1025) {
                return new Rejected("malformed");
            }
        }

        // ---- Parse C1.body.signature ----
        java.util.List parts = kotlin.text.StringsKt.split(payload, new char[] { '.' }, false, 0);

        // Repeats the URI pattern's guarantees on the split parts: three segments, the "C1"
        // prefix, and two non-empty base64url segments.
        boolean wellFormed =
            parts.size() == 3
            && "C1".equals(parts.get(0))
            && ((CharSequence) parts.get(1)).length() != 0
            && ((CharSequence) parts.get(2)).length() != 0
            && base64UrlPattern.matches((CharSequence) parts.get(1))
            && base64UrlPattern.matches((CharSequence) parts.get(2));
        if (!wellFormed) return new Rejected("malformed");

        byte[] body = decodeBase64Url((String) parts.get(1));
        if (body == null) return new Rejected("malformed");
        byte[] signature = decodeBase64Url((String) parts.get(2));
        if (signature == null) return new Rejected("malformed");

        // The body holds the 4-byte magic plus a 2-byte length for every field.
        if (body.length < payloadFieldNames.size() * 2 + 4) return new Rejected("malformed");
        // 8 bytes is 2 header bytes plus two 3-byte integers; 72 bytes is 2 header bytes plus two
        // integers of 2 + 33 bytes.
        if (signature.length < 8 || signature.length >= 73) return new Rejected("malformed");

        // ---- Strict DER parse ----
        if (signature.length < 8 || signature.length >= 73) return new Rejected("malformed");
        {
            // Must start with 0x30 (SEQUENCE)
            if ((signature[0] & 0xff) != 0x30) return new Rejected("malformed");
            // With at most 72 bytes, the sequence length is at most 70, so it always fits the
            // one-byte form.
            int sequenceLength = signature[1] & 0xff;
            if (sequenceLength != signature.length - 2) return new Rejected("malformed");
        }

        // R starts right after the 2-byte sequence header, and S starts where R ends.
        kotlin.Pair parsedR = parseDerInteger(signature, 2);
        if (parsedR == null) return new Rejected("malformed");
        BigInteger r = (BigInteger) parsedR.getFirst();
        int offset2 = (int) ((Number) parsedR.getSecond()).intValue();

        kotlin.Pair parsedS = parseDerInteger(signature, offset2);
        if (parsedS == null) return new Rejected("malformed");
        BigInteger s = (BigInteger) parsedS.getFirst();
        int offset3 = (int) ((Number) parsedS.getSecond()).intValue();

        // S must end on the last byte, so no trailing data is accepted.
        if (offset3 != signature.length) return new Rejected("malformed");
        // The DER parse already excludes negatives; signum also rejects an encoded zero such as 02
        // 01 00.
        if (r.signum() <= 0 || r.compareTo(curveOrder) >= 0) return new Rejected("malformed");
        // Low-S rule: s must be in [1, floor(n/2)].
        if (s.signum() <= 0 || s.compareTo(halfCurveOrder) > 0) return new Rejected("malformed");

        // ---- Parse header + fields from the body bytes ----
        byte[] magic = kotlin.collections.ArraysKt.copyOfRange(body, 0, 4);
        byte[] expectedMagic = "ZHF1".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.util.List parsedFields = null;
        // Any break out of this block leaves parsedFields null, which is reported as "malformed".
        parseFields: {
            if (!Arrays.equals(magic, expectedMagic)) break parseFields;
            ArrayList fields = new ArrayList<>(payloadFieldNames.size());
            int fieldOffset = 4;
            fieldsLoop:
            {
                for (int i = 0; i < payloadFieldNames.size(); i++) {
                    if (fieldOffset + 2 > body.length) break fieldsLoop;
                    // Each field has a big-endian 16-bit length, so 0 to 65535; the bytes 00 05
                    // mean 5 bytes follow.
                    int hi = (body[fieldOffset] & 0xff) << 8;
                    int lo = body[fieldOffset + 1] & 0xff;
                    int valueLength = hi | lo;
                    if (valueLength < 0) break fieldsLoop;
                    int valueOffset = fieldOffset + 2;
                    // Cannot overflow an int: at most body.length + 2 + 65535.
                    int valueEnd = valueOffset + valueLength;
                    if (valueEnd > body.length) break fieldsLoop;
                    // Strict UTF-8 decode
                    java.nio.charset.CharsetDecoder decoder =
                        java.nio.charset.StandardCharsets.UTF_8.newDecoder()
                            .onMalformedInput(
                                java.nio.charset.CodingErrorAction.REPORT)
                            .onUnmappableCharacter(
                                java.nio.charset.CodingErrorAction.REPORT);
                    String decoded;
                    try {
                        decoded = decoder.decode(
                            java.nio.ByteBuffer.wrap(body, valueOffset, valueLength)).toString();
                    } catch (Throwable ex) {
                        decoded = null;
                    }
                    if (decoded == null) break fieldsLoop;
                    fields.add(decoded);
                    fieldOffset = valueEnd;
                }
                // After the 16th field every byte must be used up; trailing bytes reject the whole
                // body.
                if (fieldOffset != body.length) break fieldsLoop;
                parsedFields = fields;
            }
        }
        if (parsedFields == null) return new Rejected("malformed");

        // keyId check
        String signedKeyId = (String) parsedFields.get(1);
        // The key id is checked against its pattern before it is used as a map key.
        if (!appIdPattern.matches(signedKeyId)) return new Rejected("malformed");

        // ---- Signature verification ----
        byte[] spki = (byte[]) providers.get(signedKeyId);
        java.security.interfaces.ECPublicKey pubKey;
        // An unknown key id or an unparsable key is reported as "tampered", not "malformed".
        if (spki == null) {
            return new Rejected("tampered");
        } else {
            pubKey = EcKeys.parseEcPublicKey(spki);
            if (pubKey == null) return new Rejected("tampered");
        }

        boolean sigValid;
        try {
            java.security.Signature verifier =
                java.security.Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(pubKey);
            verifier.update(fallbackActionDomainTag);
            verifier.update(body);
            sigValid = verifier.verify(signature);
        } catch (Throwable ex) {
            sigValid = false;
        }

        if (!sigValid) return new Rejected("tampered");

        // ---- Extract named fields ----
        String signedVersion = (String) parsedFields.get(0);
        String signedAppBinding = (String) parsedFields.get(2);
        String signedTargetVersionCodeText = (String) parsedFields.get(3);
        String signedProvider = (String) parsedFields.get(4);
        String signedCalleeBinding = (String) parsedFields.get(5);
        String signedDeviceBinding = (String) parsedFields.get(6);
        String signedTokenBinding = (String) parsedFields.get(7);
        String signedCallEventId = (String) parsedFields.get(8);
        String signedCallId = (String) parsedFields.get(9);
        String signedCallType = (String) parsedFields.get(10);
        String signedGroupCall = (String) parsedFields.get(11);
        String signedAction = (String) parsedFields.get(12);
        String signedJti = (String) parsedFields.get(13);
        String signedIssuedAtText = (String) parsedFields.get(14);
        String signedExpiresAtText = (String) parsedFields.get(15);

        // ---- Version + app binding + target version code + provider ----
        Long signedTargetVersionCode = kotlin.text.StringsKt.toLongOrNull(signedTargetVersionCodeText);
        boolean versionOk = "1".equals(signedVersion);
        boolean appBindingOk = "app.fenrerix.app".equals(signedAppBinding);
        if (!versionOk || !appBindingOk || signedTargetVersionCode == null || signedTargetVersionCode < 78L
                || !"huawei".equals(signedProvider)) {
            return new Rejected("wrong_app");
        }

        // ---- Callee binding ----
        if (!keyPattern.matches(signedCalleeBinding)) return new Rejected("wrong_user");
        if (!keyPattern.matches(signedDeviceBinding)) return new Rejected("wrong_device");
        if (!sha256HexPattern.matches(signedTokenBinding)) return new Rejected("wrong_token");

        // ---- Text fields ----
        if (!isValidText(signedCallEventId) || !isValidText(signedCallId)) {
            return new Rejected("malformed");
        }

        // ---- Call type ----
        if (!"audio".equals(signedCallType) && !"video".equals(signedCallType)) {
            return new Rejected("malformed");
        }

        // ---- Group call (must be "false") ----
        if (!"false".equals(signedGroupCall)) return new Rejected("unknown_call");

        // ---- Action ----
        if (!"answer".equals(signedAction) && !"decline".equals(signedAction)) {
            return new Rejected("wrong_action");
        }

        // ---- JTI ----
        if (!shortIdPattern.matches(signedJti)) return new Rejected("malformed");
        // A 22-character id must decode to exactly 16 bytes under the canonical round trip.
        byte[] jtiBytes = decodeBase64Url(signedJti);
        if (jtiBytes == null || jtiBytes.length != 16) return new Rejected("malformed");

        // ---- Timestamps ----
        if (!positiveIntPattern.matches(signedIssuedAtText)
                || !positiveIntPattern.matches(signedExpiresAtText)) {
            return new Rejected("malformed");
        }

        // After the digit-only pattern, null here means overflow, for example a 20-digit value.
        Long signedIssuedAtMsLong = kotlin.text.StringsKt.toLongOrNull(signedIssuedAtText);
        Long signedExpiresAtMsLong = kotlin.text.StringsKt.toLongOrNull(signedExpiresAtText);
        if (signedIssuedAtMsLong == null || signedExpiresAtMsLong == null) {
            return new Rejected("malformed");
        }
        long signedIssuedAtMs = signedIssuedAtMsLong;
        long signedExpiresAtMs = signedExpiresAtMsLong;

        // Allows 5 minutes of clock skew: with now = 1,000,000, an issuedAt of up to 1,300,000
        // passes.
        if (signedIssuedAtMs > now + 300_000L) return new Rejected("issued_in_future");
        // An expiry equal to now already counts as expired.
        if (signedExpiresAtMs <= now) return new Rejected("expired");
        if (signedExpiresAtMs <= signedIssuedAtMs) return new Rejected("malformed");
        // Lifetime is capped at 2 minutes: issued at 1,000,000 and expiring at 1,120,001 is
        // rejected.
        if (signedExpiresAtMs - signedIssuedAtMs > 120_000L) return new Rejected("malformed");

        // The link itself is well formed and signed
        HuaweiFallbackCapability capability = new HuaweiFallbackCapability(
            signedKeyId,
            signedAppBinding,
            signedTargetVersionCode,
            signedProvider,
            signedCalleeBinding,
            signedDeviceBinding,
            signedTokenBinding,
            signedCallEventId,
            signedCallId,
            signedCallType,
            signedAction,
            signedJti,
            signedIssuedAtMs,
            signedExpiresAtMs,
            payload,
            body);
        Valid valid = new Valid(capability);

        // ---- Binding to the current user, device, token and app ----
        if (!userIsKnown || userId.length() == 0) return new Rejected("wrong_user");
        Base64.Encoder bindingEncoder = CallBindings.encoder;
        byte[] calleeDomainTag = "orvan-huawei-callee-v1\0".getBytes(StandardCharsets.US_ASCII);
        // Recomputes the expected callee binding as the CallBindings digest of this tag followed
        // by userBytes(userId), then compares it with the signed value.
        String expectedCalleeBinding = bindingEncoder.encodeToString(
            CallBindings.digest(kotlin.collections.ArraysKt.plus(calleeDomainTag, CallBindings.userBytes(userId))));
        if (!constantTimeEquals(capability.calleeBinding, expectedCalleeBinding)) {
            return new Rejected("wrong_user");
        }

        // Both the installation id and the security device id must be present before the device
        // digest is computed.
        if (userDeviceId.length() == 0 || securityDeviceId.length() == 0) {
            return new Rejected("wrong_device");
        }
        String expectedDeviceBinding = bindingEncoder.encodeToString(
            CallBindings.deviceDigest(userId, userDeviceId, securityDeviceId));
        if (!constantTimeEquals(capability.deviceBinding, expectedDeviceBinding)) {
            return new Rejected("wrong_device");
        }

        // The token registration must be current and the token non-empty; the signed hex value is
        // compared with CallBindings.tokenDigest.
        if (!tokenReady || huaweiToken.length() == 0
                || !constantTimeEquals(capability.tokenBinding, CallBindings.tokenDigest(huaweiToken))) {
            return new Rejected("wrong_token");
        }

        // The installed package must equal both the signed app binding and the fixed package name,
        // and the installed version code must equal the signed target exactly, not merely reach
        // 78.
        if (!packageName.equals(capability.appBinding) || !packageName.equals("app.fenrerix.app")
                || targetVersionCode != capability.targetVersionCode) {
            return new Rejected("wrong_app");
        }
        return valid;
    }
}
