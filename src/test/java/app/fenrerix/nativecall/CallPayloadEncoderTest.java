/*
 * Tests how CallPayloadEncoder parses a push's data map into a canonical call push and encodes it.
 * The encoder resolves aliased keys, normalises the event type and call type, and turns seconds
 * into milliseconds. The encoded form is a fixed header line, then one line per field in fixed
 * order as name=length:value, with lengths in UTF-8 bytes. Each validation rule fails with its own
 * code as the exception message, and the tests map inputs to those codes one by one.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallPayloadEncoderTest {
    /**
     * 64 lowercase hex characters, the form the binding check accepts.
     */
    private static final String BINDING = "ab".repeat(32);

    private static Map<String, String> incoming() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "incoming_call");
        data.put("call_id", "c-1");
        data.put("caller_name", "Zoé");
        data.put("call_type", "VIDEO");
        data.put("group_call", "0");
        // Seconds; the encoder turns them into milliseconds.
        data.put("issued_at", "1700000000");
        data.put("expires_at", "1700000060");
        data.put("delivery_binding", BINDING);
        return data;
    }

    private static String reason(Map<String, String> data) {
        // The exception's message is the rule code.
        return assertThrows(IdentityValidationException.class,
            () -> CallPayloadEncoder.INSTANCE.parseCallFields(data)).getMessage();
    }

    @Test
    public void encodeWritesTheCanonicalFieldsInFixedOrderWithUtf8Lengths() throws Exception {
        // Aliases resolve, the event type and call type are normalised, seconds become milliseconds,
        // callEventId falls back to callId, and "é" counts two bytes.
        String expected = "sample-native-call-push-v1\n"
            + "version=1:1\n"
            + "eventType=13:call_incoming\n"
            + "callEventId=3:c-1\n"
            + "callId=3:c-1\n"
            + "roomId=0:\n"
            + "callerId=0:\n"
            + "callerDisplayName=4:Zoé\n"
            + "callType=5:video\n"
            + "groupCall=5:false\n"
            + "issuedAt=13:1700000000000\n"
            + "expiresAt=13:1700000060000\n"
            + "deliveryBinding=64:" + BINDING + "\n";
        // Traced: "VIDEO" becomes video, group_call "0" becomes false, and 1700000000 s becomes
        // 1700000000000 ms, 13 digits long.
        assertEquals(expected, new String(CallPayloadEncoder.INSTANCE.encode(incoming()), StandardCharsets.UTF_8));
    }

    @Test
    public void defaultsDependOnTheEventType() {
        Map<String, String> data = incoming();
        data.remove("caller_name");
        data.remove("call_type");
        CanonicalNativeCallPush push = CallPayloadEncoder.INSTANCE.parseCallFields(data);
        // With no caller name or call type, an incoming call gets SampleApp and audio.
        assertEquals("SampleApp", push.callerDisplayName);
        assertEquals("audio", push.callType);

        // Only incoming calls need a delivery binding and get a default caller name.
        data.put("type", "call_ended");
        data.remove("delivery_binding");
        push = CallPayloadEncoder.INSTANCE.parseCallFields(data);
        assertEquals("", push.callerDisplayName);
        assertEquals("", push.deliveryBinding);
    }

    @Test
    public void eachRuleRejectsWithItsOwnCode() {
        Map<String, String> data = incoming();
        // call_id and callId are the same field, and given two different values they conflict.
        data.put("callId", "c-2");
        assertEquals("identity_alias_conflict", reason(data));

        data = incoming();
        // call_started is not a supported event type.
        data.put("type", "call_started");
        assertEquals("event_type_unsupported", reason(data));

        data = incoming();
        data.remove("call_id");
        assertEquals("required_field_missing", reason(data));

        data = incoming();
        // A leading zero makes the timestamp invalid even though it is a number.
        data.put("issued_at", "0123");
        assertEquals("timestamp_invalid", reason(data));

        data = incoming();
        // Expiry 86401 s after issue falls outside the allowed window.
        data.put("expires_at", "1700086401");
        assertEquals("expiry_window_invalid", reason(data));

        data = incoming();
        data.put("call_type", "fax");
        assertEquals("call_type_invalid", reason(data));

        data = incoming();
        data.put("group_call", "yes");
        assertEquals("boolean_invalid", reason(data));

        data = incoming();
        // A 161-character caller name is refused.
        data.put("caller_name", "x".repeat(161));
        assertEquals("caller_name_invalid", reason(data));

        data = incoming();
        // Upper-case hex is refused, so the binding must be lower case.
        data.put("delivery_binding", BINDING.toUpperCase());
        assertEquals("delivery_binding_invalid", reason(data));

        data = incoming();
        // For an incoming call the binding is required, so removing it reports a missing field
        // rather than an invalid one.
        data.remove("delivery_binding");
        assertEquals("required_field_missing", reason(data));
    }
}
