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

    /** Returns Pair(journal, call record), or null when either is missing or not due. */
    public kotlin.Pair b(SharedPreferences preferences) {
        NativeCallActionJournal journal = NativeCallActionKt.parseRecord(preferences.getString(NativeCallActionKt.journalKey(actionRequestId), null));
        if (journal == null || journal.phase != CallPhase.AUTHORIZED_PENDING_DISPATCH || journal.dispatchCompleted) return null;
        NativeCallRecord record = IncomingCallNotifier.findCallStateInPrefs(preferences, journal.callEventId, journal.callId);
        return record == null ? null : new kotlin.Pair(journal, record);
    }
}
