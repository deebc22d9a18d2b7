/*
 * Checks how ReceiptFactory builds delivery receipt candidates and bounds their times. create
 * trims the provider and lowercases it. It returns null for a blank event id, an unknown provider,
 * a binding other than 64 lowercase characters, or a time that is not positive. createForEvent
 * takes the record's time for a named stage, createFrom copies ids from an incoming push, and
 * isWithinWindow and dayAfter bound the times.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptFactoryTest {
    private static final String BINDING = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    /**
     * Builds a ringing record with the received and ringing times apart; expiry is one minute
     * after ringing.
     */
    private static NativeCallRecord record(long receivedAt, long ringingAt) {
        return new NativeCallRecord("evt-1", "call-1", "room-1", "caller", "Caller", "audio", false,
            CallState.RINGING, receivedAt, ringingAt, ringingAt, ringingAt + 60_000L, "huawei", BINDING, "", "", "digest");
    }

    @Test
    public void candidateNeedsEventIdKnownProviderLowercaseBindingAndPositiveTime() {
        ReceiptCandidate candidate = ReceiptFactory.create("evt-1", "room-1", " HUAWEI ", BINDING, 5L);
        assertEquals("huawei", candidate.provider);
        assertEquals(BINDING, candidate.deliveryBinding);
        assertEquals(5L, candidate.observedAt);
        // A null room id is still accepted.
        assertEquals("fcm", ReceiptFactory.create("evt-1", null, "fcm", BINDING, 5L).provider);

        assertNull(ReceiptFactory.create("  ", "room-1", "huawei", BINDING, 5L));
        assertNull(ReceiptFactory.create("evt-1", "room-1", "websocket", BINDING, 5L));
        // An uppercase binding and one a character short are both refused.
        assertNull(ReceiptFactory.create("evt-1", "room-1", "huawei", BINDING.toUpperCase(), 5L));
        assertNull(ReceiptFactory.create("evt-1", "room-1", "huawei", BINDING.substring(1), 5L));
        // Zero counts as no time, so no candidate is made.
        assertNull(ReceiptFactory.create("evt-1", "room-1", "huawei", BINDING, 0L));
    }

    @Test
    public void eventStageChoosesTheTimestampOfThatStage() {
        NativeCallRecord call = record(1_000L, 2_000L);
        assertEquals(1_000L, ReceiptFactory.createForEvent(call, "device_received").observedAt);
        // Stage names are trimmed and compared without case, and answered has no receipt.
        assertEquals(2_000L, ReceiptFactory.createForEvent(call, " RINGING ").observedAt);
        assertNull(ReceiptFactory.createForEvent(call, "answered"));
        // A call that never rang has no ringing receipt.
        assertNull(ReceiptFactory.createForEvent(record(1_000L, 0L), "ringing"));

        NativeIncomingCall incoming = new NativeIncomingCall("evt-2", "call-2", "room-2", "caller", "Caller", "video",
            false, 1L, 2L, "fcm", "sig", BINDING, "digest", Collections.<String, Object>emptyMap());
        // The observed time is the one passed in, not one taken from the push.
        ReceiptCandidate fromPush = ReceiptFactory.createFrom(incoming, 7L);
        assertEquals("evt-2", fromPush.callEventId);
        assertEquals("room-2", fromPush.roomId);
        assertEquals(7L, fromPush.observedAt);
    }

    @Test
    public void windowAllowsFiveMinutesAheadAndLessThanOneDayBack() {
        // With now at 100,000,000 ms, a time up to 300,000 ms (five minutes) ahead passes and one
        // millisecond more fails. Back in time, 86,399,999 ms passes but a full day of 86,400,000
        // ms fails, and zero is outside.
        long now = 100_000_000L;
        assertTrue(ReceiptFactory.isWithinWindow(now + 300_000L, now));
        assertFalse(ReceiptFactory.isWithinWindow(now + 300_001L, now));
        assertTrue(ReceiptFactory.isWithinWindow(now - 86_399_999L, now));
        assertFalse(ReceiptFactory.isWithinWindow(now - 86_400_000L, now));
        assertFalse(ReceiptFactory.isWithinWindow(0L, now));
        // dayAfter adds 86,400,000 ms, so 1 gives 86,400,001; where the sum would overflow a long,
        // as for Long.MAX_VALUE, it returns null.
        assertEquals(Long.valueOf(86_400_001L), ReceiptFactory.dayAfter(1L));
        assertNull(ReceiptFactory.dayAfter(Long.MAX_VALUE));
    }
}
