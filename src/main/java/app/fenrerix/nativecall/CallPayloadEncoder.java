/*
 * Checks a loosely keyed push map and turns it into a fixed, versioned text payload. encode calls
 * parseCallFields, which reads each field through resolveAlias. resolveAlias looks up several
 * alias keys, drops blank values, passes the rest through a mapper, and throws
 * IdentityValidationException with a short code when the values disagree or a required field is
 * absent. Identity fields also get length and control-character checks, and normalizeTimestamp
 * turns a positive decimal string into milliseconds. The result is written line by line in a fixed
 * key order, and each value is prefixed with its UTF-8 byte length.
 */
package app.fenrerix.nativecall;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import app.camera.ValueMapper;
import kotlin.Pair;
import core.ResultHelper;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class CallPayloadEncoder {
    public static final CallPayloadEncoder INSTANCE = new CallPayloadEncoder();
    /**
     * Only these event types get through parseCallFields; any other resolved type fails with
     * event_type_unsupported.
     */
    public static final Set<String> SUPPORTED_EVENT_TYPES = SetsKt.setOf(new String[]{"call_incoming", "call_answered", "call_declined", "call_missed", "call_timeout", "call_cancelled", "call_ended", "group_ended"});

    // Bit 4 of the mask makes the field optional, bit 8 replaces the fallback with "".
    public static String resolveAliasWithDefaults(Map map, List list, boolean required, String fallback, String conflictCode, Function1 transform, int i) {
        // Example: eventType passes required true with mask 8, so it stays required and an absent
        // key throws required_field_missing; the empty fallback is never returned.
        return resolveAlias(map, list, (i & 4) != 0 ? false : required, (i & 8) != 0 ? "" : fallback, conflictCode, transform);
    }

    // Reads all alias keys; every non-blank value must map to the same result.
    public static String resolveAlias(Map data, List list, boolean required, String fallback, String conflictCode, Function1 transform) {
        // Keys are visited in list order, and map values must be Strings or null or the cast
        // throws. A value is trimmed before the blank test, so whitespace counts as missing, and a
        // mapper result of null is dropped as well.
        Iterable iterableList = (Iterable) list;
        ArrayList arrayList = new ArrayList();

        Iterator iterator = iterableList.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            // mapped is reset on every pass, so a missing or blank key adds nothing to the list.
            String mapped = null;
            if (!hasNext) {
                break;
            }

            String value = (String) data.get((String) iterator.next());
            if (value != null) {
                String trimmed = StringsKt.trim((String) value).toString();
                if (trimmed != null) {
                    if (trimmed.length() <= 0) {
                        trimmed = null;
                    }
                    if (trimmed != null) {
                        mapped = (String) transform.invoke(trimmed);
                    }
                }
            }

            if (mapped != null) {
                arrayList.add(mapped);
            }
        }

        // With no values, a required field throws, and an optional field returns the fallback
        // unchanged, which can be null. Example: type "call_ended" and eventType " call_ended "
        // trim to the same text, so the set has one element and that value is returned.
        if (arrayList.isEmpty()) {
            if (required) {
                throw new IdentityValidationException("required_field_missing");
            }
        } else if (CollectionsKt.toSet(arrayList).size() != 1) {
            // Two aliases whose mapped values differ, such as callId "a" and call_id "b", fail
            // with the caller's conflict code.
            throw new IdentityValidationException(conflictCode);
        } else {
            fallback = (String) CollectionsKt.first(arrayList);
        }
        
        return fallback;
    }

    /**
     * Uses the same mask convention as resolveAliasWithDefaults, with a fixed conflict code and
     * mapper. A non-empty result fails if it is longer than 512 chars or holds any ISO control
     * character. An empty result skips both checks.
     */
    public static String resolveIdentity(CallPayloadEncoder callPayloadEncoder, Map map, List list, String str, int i) {
        // Examples from parseCallFields: callId uses 8, so it is required; roomId and callerId use
        // 12, so they are optional and give "" when absent; callEventId uses 4, so it is optional
        // and falls back to callId.
        boolean required = (i & 4) == 0;
        if ((i & 8) != 0) {
            str = "";
        }
        String identity = resolveAlias(map, list, required, str, "identity_alias_conflict", new ValueMapper(17));
        if (identity.length() > 0) {
            if (identity.length() > 512) {
                CallPayloadEncoder.fail("identity_invalid");
                // fail always throws, so this throw null and the others like it are never reached;
                // they only end the branch for the compiler.
                throw null;
            }

            for (int index = 0; index < identity.length(); ++index) {
                if (Character.isISOControl(identity.charAt(index))) {
                    CallPayloadEncoder.fail("identity_invalid");
                    throw null;
                }
            }
        }
        return identity;
    }

    /**
     * Always throws an IdentityValidationException built from the given code.
     */
    public static void fail(String str) {
        throw new IdentityValidationException(str);
    }

    /**
     * Only decimal digits with no leading zero or sign are accepted, so "0", "-5" and "012" fail.
     * A digit string too large for a long fails at toLongOrNull.
     */
    public static String normalizeTimestamp(String timestamp) {
        if (!Pattern.compile("[1-9][0-9]*").matcher((CharSequence) timestamp).matches()) {
            CallPayloadEncoder.fail("timestamp_invalid");
            throw null;
        }

        Long longOrNull = StringsKt.toLongOrNull(timestamp);
        if (longOrNull == null) {
            CallPayloadEncoder.fail("timestamp_invalid");
            throw null;
        }

        long longValue = longOrNull;
        // Values this small are taken as seconds and converted to milliseconds.
        if (longValue <= 100000000000L) {
            Object multiplied;

            try {
                // multiplyExact throws on overflow; the failure is kept as a Kotlin Result failure
                // and reported as timestamp_invalid.
                multiplied = Math.multiplyExact(longValue, 1000L);
            } catch (Throwable th) {
                multiplied = ResultKt.createFailure(th);
            }
            
            if (ResultHelper.exceptionOrNull(multiplied) != null) {
                CallPayloadEncoder.fail("timestamp_invalid");
                throw null;
            }
            longValue = ((Number) multiplied).longValue();

        }

        if (longValue <= 0) {
            CallPayloadEncoder.fail("timestamp_invalid");
            throw null;
        } else {
            return String.valueOf(longValue);
        }
    }

    /**
     * The output starts with a fixed header line, followed by twelve lines in the listed order.
     * Keys are written as US-ASCII and values as UTF-8, so changing the order or the header
     * changes every encoded payload.
     */
    public final byte[] encode(Map<?, ?> map) throws IOException {
        var outputStream = new ByteArrayOutputStream();
        outputStream.write("sample-native-call-push-v1\n".getBytes(StandardCharsets.UTF_8));
        var push = parseCallFields(map);
        // Every value must be non-null because getBytes is called on each one. The values come
        // from the push that parseCallFields builds, where optional fields get "" or a default.
        var pairs = CollectionsKt.listOf(new Pair[] {
                new Pair("version", "1"),
                new Pair("eventType", push.eventType),
                new Pair("callEventId", push.callEventId),
                new Pair("callId", push.callId),
                new Pair("roomId", push.roomId),
                new Pair("callerId", push.callerId),
                new Pair("callerDisplayName", push.callerDisplayName),
                new Pair("callType", push.callType),
                new Pair("groupCall", push.groupCall),
                new Pair("issuedAt", push.issuedAt),
                new Pair("expiresAt", push.expiresAt),
                new Pair("deliveryBinding", push.deliveryBinding),
        });
        // Each line is "key=<utf8 byte length>:value\n".
        for (Pair pair : (List<Pair>) pairs) {
            String key = (String) pair.getFirst();
            String val = (String) pair.getSecond();

            var byteArr = val.getBytes(StandardCharsets.UTF_8);
            // The prefix counts bytes, not chars. For example, callType "video" writes
            // callType=5:video and then a newline byte, so a reader can take exactly that many
            // bytes even if a value holds '=' or a newline.
            var strCnct = key + '=' + byteArr.length + ":";
            var keyPairBytes = strCnct.getBytes(StandardCharsets.US_ASCII);
            outputStream.write(keyPairBytes);
            outputStream.write(byteArr);
            outputStream.write(0xA);
        }
        return outputStream.toByteArray();
    }

    /**
     * Checks run in a fixed order and the first failure throws: event type, call id, event id,
     * room, caller, caller name, call type, expiry window, then delivery binding.
     */
    public final CanonicalNativeCallPush parseCallFields(Map<?, ?> map)
    {
        String eventType = resolveAliasWithDefaults(map, CollectionsKt.listOf(new String[]{"eventType", "event_type", "type"}), true, null, "event_type_alias_conflict", new ValueMapper(10), 8);
        if (!SUPPORTED_EVENT_TYPES.contains(eventType)) {
            fail("event_type_unsupported");
            throw null;
        }
        String callId = resolveIdentity(this, map, CollectionsKt.listOf(new String[]{"callId", "call_id", "groupId", "group_id"}), null, 8);
        String callEventId = resolveIdentity(this, map, CollectionsKt.listOf(new String[]{"callEventId", "call_event_id", "eventId", "event_id"}), callId, 4);
        String roomId = resolveIdentity(this, map, CollectionsKt.listOf(new String[]{"roomId", "room_id", "conversationId", "conversation_id"}), null, 12);
        String callerId = resolveIdentity(this, map, CollectionsKt.listOf(new String[]{"callerId", "caller_id"}), null, 12);
        List callerNameKeys = CollectionsKt.listOf(new String[]{"callerDisplayName", "caller_display_name", "callerName", "caller_name"});
        // An incoming call with no caller name shows "SampleApp"; every other event type gets "".
        String nativeCallFallbackStr = Intrinsics.areEqual(eventType, "call_incoming") ? "SampleApp" : "";
        String callerName = resolveAliasWithDefaults(map, callerNameKeys, false, nativeCallFallbackStr, "caller_name_alias_conflict", new ValueMapper(11), 4);
        // A name over 160 code points or 640 UTF-8 bytes skips this nested block and reaches
        // caller_name_invalid at the end of the method.
        if (callerName.codePointCount(0, callerName.length()) <= 160) {
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes = callerName.getBytes(charset);
            if (bytes.length <= 640) {
                var typeStrOrDefault = resolveAliasWithDefaults(map, CollectionsKt.listOf(new String[]{"callType", "call_type"}), false, "audio",
                        "call_type_alias_conflict", new ValueMapper(12), 4);
                // Only audio and video are accepted; when no alias is present the default is
                // audio.
                if (Intrinsics.areEqual(typeStrOrDefault, "audio") || Intrinsics.areEqual(typeStrOrDefault, "video")) {
                    String groupCallFlag = resolveAliasWithDefaults(map, CollectionsKt.listOf(new String[]{"groupCall", "group_call"}), false, "false", "group_call_alias_conflict", new ValueMapper(13), 4);
                    String issuedAtStr = resolveAliasWithDefaults(map, CollectionsKt.listOf(new String[]{"issuedAt", "issued_at"}), true, null, "issued_at_alias_conflict", new ValueMapper(14), 8);
                    String expiresAtStr = resolveAliasWithDefaults(map, CollectionsKt.listOf(new String[]{"expiresAt", "expires_at"}), true, null, "expires_at_alias_conflict", new ValueMapper(15), 8);
                    // parseLong throws NumberFormatException, not IdentityValidationException, if
                    // a mapped value is not a plain long.
                    long issuedAt = Long.parseLong(issuedAtStr);
                    long expiresAt = Long.parseLong(expiresAtStr);
                    // Expiry must be strictly later than issue and at most 86400000 later.
                    // Example: issuedAt 1000 with expiresAt 86401000 passes, and 86401001 fails.
                    if (expiresAt > issuedAt && expiresAt - issuedAt <= 86400000) {
                        // The binding is required only for call_incoming; for other event types an
                        // absent binding gives "".
                        String bindingStr = resolveAliasWithDefaults(map, CollectionsKt.listOf(new String[]{"deliveryBinding", "delivery_binding"}), Intrinsics.areEqual(eventType, "call_incoming"), null, "delivery_binding_alias_conflict", new ValueMapper(16), 8);
                        // A non-empty binding must be exactly 64 lowercase hex characters.
                        if (bindingStr.length() > 0 && !Pattern.compile("[a-f0-9]{64}").matcher(bindingStr).matches()) {
                            fail("delivery_binding_invalid");
                            throw null;
                        }
                        return new CanonicalNativeCallPush(eventType, callEventId, callId, roomId, callerId, callerName, typeStrOrDefault, groupCallFlag, issuedAtStr, expiresAtStr, bindingStr);
                    }
                    fail("expiry_window_invalid");
                    throw null;
                }
                fail("call_type_invalid");
                throw null;
            }
        }
        fail("caller_name_invalid");
        throw null;
    }
}
