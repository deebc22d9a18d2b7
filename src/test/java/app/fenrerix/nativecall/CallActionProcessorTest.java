/*
 * Tests how CallActionProcessor applies one HTTP response to the call-action journal stored in
 * shared preferences. Each test starts from a claimed journal written under its journal key. Each
 * apply builds a processor for that id and response and invokes it on the preferences, getting
 * back the journal it holds afterwards. Because the outcome is kept, later applies see earlier
 * attempts, so the order of calls within a test matters.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallActionProcessorTest {
    /**
     * A 43-character action request id, used as both the journal key and the id an authoritative
     * answer must echo.
     */
    private static final String ID = "A".repeat(43);
    private SharedPreferences prefs;

    @Before
    public void storeClaimedJournal() {
        // The same preferences file the native-call code keeps its state in.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fenrerix_native_call_state_v1", 0);
        store(journal(CallPhase.CLAIMED));
    }

    private static NativeCallActionJournal journal(CallPhase phase) {
        // Claimed at 0 with its pending deadline at 20 s; no attempts yet.
        return new NativeCallActionJournal(ID, 0, "evt-1", "call-1", "audio", false, "answer", "normal_native", phase,
            CallState.RINGING, "B".repeat(43), "", "", 0L, 20000L, 60000L, 60000L, 0, 0L, null, "", false);
    }

    /**
     * Writes the journal as JSON under its key with a synchronous commit, so the processor reads
     * it at once.
     */
    private void store(NativeCallActionJournal journal) {
        prefs.edit().putString(NativeCallActionKt.journalKey(ID), NativeCallActionKt.toJson(journal).toString()).commit();
    }

    /**
     * Returns the journal the processor leaves for this id, or null when none is stored.
     */
    private NativeCallActionJournal apply(Integer status, String body, long now) {
        return (NativeCallActionJournal) new CallActionProcessor(ID, new NativeHttpResponse(status, body), now, 1).invoke(prefs);
    }

    @Test
    public void retryableResponsesBackOffAndTurnUnconfirmedAfterTheDeadline() {
        NativeCallActionJournal first = apply(503, "", 1000L);
        assertEquals(CallPhase.CLAIMED, first.phase);
        assertEquals(1, first.transportAttempts);
        // Traced: now 1000 plus a 2000 ms wait gives 3000.
        assertEquals(3000L, first.nextAttemptAtMs);
        assertEquals(Integer.valueOf(503), first.lastHttpStatus);
        // 429, a missing status and a 2xx without an authoritative answer all retry, each waiting longer.
        assertEquals(6000L, apply(429, "", 1000L).nextAttemptAtMs);
        assertEquals(11000L, apply(null, "", 1000L).nextAttemptAtMs);
        // At now = 20000 the claimed journal reaches its 20 s pending deadline, so it turns
        // UNCONFIRMED while still scheduling a retry.
        NativeCallActionJournal fourth = apply(200, "{\"ok\":true}", 20000L);
        assertEquals(35000L, fourth.nextAttemptAtMs);
        assertEquals(CallPhase.UNCONFIRMED, fourth.phase);
    }

    @Test
    public void onlyAnAuthoritativeAnswerForThisRequestAuthorizesDispatch() {
        String body = "{\"ok\":true,\"authoritative\":true,\"outcome\":\"APPLIED\",\"actionRequestId\":\"" + ID
            + "\",\"callId\":\"call-1\",\"action\":\"answer\",\"callStatus\":\"%s\"}";
        // The answer echoes this request, but callStatus rejected does not match the answer
        // action, so the journal stays claimed.
        assertEquals(CallPhase.CLAIMED, apply(201, String.format(body, "rejected"), 1000L).phase);
        NativeCallActionJournal authorized = apply(201, String.format(body, "answered"), 1000L);
        assertEquals(CallPhase.AUTHORIZED_PENDING_DISPATCH, authorized.phase);
        // No further attempt is scheduled once dispatch is authorized.
        assertEquals(Long.MAX_VALUE, authorized.nextAttemptAtMs);
        assertEquals("APPLIED", authorized.serverOutcome);
    }

    @Test
    public void otherStatusesEndReconciliationAndSettledOrMissingJournalsAreLeftAlone() {
        // 403 is neither retryable nor authoritative, so reconciliation ends at once.
        NativeCallActionJournal rejected = apply(403, "", 1000L);
        assertEquals(CallPhase.RECONCILIATION_EXHAUSTED, rejected.phase);
        assertEquals("REJECTED_NO_AUTHORITY", rejected.serverOutcome);
        // A late response cannot move a settled journal back.
        assertEquals(CallPhase.RECONCILIATION_EXHAUSTED, apply(503, "", 2000L).phase);
        // The attempt count stays 1, so late responses are not counted either.
        assertEquals(1, apply(503, "", 2000L).transportAttempts);

        store(journal(CallPhase.DISPATCHED));
        // A dispatched journal ignores even a final status.
        assertSame(CallPhase.DISPATCHED, apply(403, "", 1000L).phase);
        prefs.edit().clear().commit();
        // With the preferences cleared there is no journal, and the processor returns null instead
        // of creating one.
        assertNull(apply(503, "", 1000L));
    }
}
