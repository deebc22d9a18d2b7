package app.fenrerix.nativecall;

import android.content.SharedPreferences;

/**
 * Marks a handed-off action as DISPATCHED and completed, so it is neither sent nor handed off
 * again. Callers hold IncomingCallNotifier.stateLock.
 */
public final class DispatchedMarker {
    public final String actionRequestId;
    public final int variant;

    public DispatchedMarker(String actionRequestId, int variant) {
        this.actionRequestId = actionRequestId;
        this.variant = variant;
    }

    /** True once the DISPATCHED state is stored; false when no journal exists or the commit fails. */
    public Boolean markDispatched(SharedPreferences preferences) {
        String key = NativeCallActionKt.journalKey(actionRequestId);
        NativeCallActionJournal journal = NativeCallActionKt.parseRecord(preferences.getString(key, null));
        if (journal == null) return Boolean.FALSE;
        if (journal.phase == CallPhase.DISPATCHED && journal.dispatchCompleted) return Boolean.TRUE;
        // Mask keeps attempts, next time, status and outcome; leaving out bit 2097152 sets dispatchCompleted.
        NativeCallActionJournal dispatched = NativeCallActionJournal.copy(journal, CallPhase.DISPATCHED, 0, 0L, null, null, 1966080);
        return preferences.edit().putString(key, NativeCallActionKt.toJson(dispatched).toString()).commit();
    }
}
