package app.fenrerix.nativecall;

import android.content.SharedPreferences;

/**
 * Fresh read of one journal once its recovery deadline has passed. A journal still waiting for
 * the server (CLAIMED or UNCONFIRMED) is moved to RECONCILIATION_EXHAUSTED and committed, so it is
 * not selected again for sending. Callers hold IncomingCallNotifier.stateLock.
 */
public final class CallStateLookup {
    public final long now;
    public final String actionRequestId;
    public final int variant;

    public CallStateLookup(long now, String actionRequestId, int variant) {
        this.now = now;
        this.actionRequestId = actionRequestId;
        this.variant = variant;
    }

    /** Returns the journal as stored after this call, or null when none is stored. */
    public NativeCallActionJournal load(SharedPreferences preferences) {
        NativeCallActionJournal journal = NativeCallActionKt.parseRecord(preferences.getString(NativeCallActionKt.journalKey(actionRequestId), null));
        if (journal == null || journal.dispatchCompleted || journal.recoveryDeadlineMs > now
                || (journal.phase != CallPhase.CLAIMED && journal.phase != CallPhase.UNCONFIRMED)) {
            return journal;
        }
        // Only the phase changes; attempts, status, outcome and dispatchCompleted are kept.
        NativeCallActionJournal exhausted = NativeCallActionJournal.copy(journal, CallPhase.RECONCILIATION_EXHAUSTED, 0, 0L, null, null, 4063232);
        return preferences.edit().putString(NativeCallActionKt.journalKey(actionRequestId), NativeCallActionKt.toJson(exhausted).toString()).commit() ? exhausted : journal;
    }
}
