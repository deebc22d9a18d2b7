package app.fenrerix.nativecall;

import android.content.SharedPreferences;

/**
 * Finds the journal that the server authorised and that is not handed to the app yet, together
 * with its call record. Callers hold IncomingCallNotifier.stateLock.
 */
public final class PendingActionLookup {
    public final long now;
    public final String actionRequestId;
    public final int variant;

    public PendingActionLookup(long now, String actionRequestId, int variant) {
        this.now = now;
        this.actionRequestId = actionRequestId;
        this.variant = variant;
    }

    /**
     * Returns Pair(journal, call record), or null when either is missing or not due. The server's authority settles
     * the call: the record becomes ANSWERED with actionClaim "answered" (what MainActivity's answer hand-off
     * requires) or DECLINED with "declined", and is committed before the hand-off.
     */
    public kotlin.Pair settleAuthorized(SharedPreferences preferences) {
        NativeCallActionJournal journal = NativeCallActionKt.parseRecord(preferences.getString(NativeCallActionKt.journalKey(actionRequestId), null));
        if (journal == null || journal.phase != CallPhase.AUTHORIZED_PENDING_DISPATCH || journal.dispatchCompleted) return null;
        NativeCallRecord record = IncomingCallNotifier.findCallStateInPrefs(preferences, journal.callEventId, journal.callId);
        if (record == null) return null;
        boolean answer = "answer".equals(journal.action);
        // Mask keeps roomId, callerId, ringingAt, provider, deliveryBinding and lastReceipt.
        NativeCallRecord settled = NativeCallRecord.copy(record, null, null, answer ? CallState.ANSWERED : CallState.DECLINED,
            0L, now, null, null, answer ? "answered" : "declined", null, 0xB20C);
        IncomingCallNotifier.saveCallState(preferences, settled, answer);
        return new kotlin.Pair(journal, settled);
    }
}
