package app.fenrerix.nativecall;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Variant 0 picks the next action journal to work on at time value. Any other variant logs a
 * failed removal of the strong reference whose identifier is value.
 */
public final class PendingActionFinder implements Function1 {
    public final int variant;
    public final long value;

    public PendingActionFinder(long value, int variant) {
        this.variant = variant;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0: {
                SharedPreferences preferences = (SharedPreferences) obj;
                Intrinsics.checkNotNullParameter(preferences, "preferences");
                long nowMs = this.value;
                NativeCallActionKt.pruneExpired(preferences, nowMs);
                Iterable journals = (Iterable) NativeCallActionKt.loadJournal(preferences);
                ArrayList pending = new ArrayList<>();
                for (Object element : journals) {
                    NativeCallActionJournal journal = (NativeCallActionJournal) element;
                    // Candidates are journals whose dispatch has not completed, in the claimed,
                    // unconfirmed, authorized-pending-dispatch or reconciliation-exhausted phase.
                    if (kotlin.collections.ArraysKt.toSet(new CallPhase[]{CallPhase.CLAIMED, CallPhase.UNCONFIRMED, CallPhase.AUTHORIZED_PENDING_DISPATCH, CallPhase.RECONCILIATION_EXHAUSTED}).contains(journal.phase) && !journal.dispatchCompleted) {
                        pending.add(element);
                    }
                }
                // First entry in order that is settled or already due.
                for (Object element : (Iterable) kotlin.collections.CollectionsKt.sortedWith(pending, new PushComparator(1))) {
                    NativeCallActionJournal journal = (NativeCallActionJournal) element;
                    CallPhase phase = journal.phase;
                    // Authorized and exhausted journals are due at once. Others are due only when
                    // recoveryDeadlineMs or nextAttemptAtMs is at or before nowMs.
                    if (phase != CallPhase.AUTHORIZED_PENDING_DISPATCH && phase != CallPhase.RECONCILIATION_EXHAUSTED && journal.recoveryDeadlineMs > nowMs && journal.nextAttemptAtMs > nowMs) {
                        continue;
                    }
                    return journal;
                }
                // Null when nothing is due.
                return null;
            }
            default:
                // obj is a boxed kotlin.Result, whose unbox-impl Java can't name; a boxed (or bare)
                // failure prints as "Failure(<exception>)", a success as "Success(<value>)".
                if (String.valueOf(obj).startsWith("Failure(")) {
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + this.value);
                }
                return Unit.INSTANCE;
        }
    }
}
