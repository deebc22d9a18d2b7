/*
 * Immutable outcome of handling one incoming call: whether it was accepted, whether a notification
 * was shown, a reason string and the NativeIncomingCall involved. call may be null, and equals,
 * hashCode and toString each allow for that.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;

public final class NativeIncomingCallCoordinatorResult {
    public final boolean accepted;
    public final boolean notificationDisplayed;
    public final String reason;
    public final NativeIncomingCall call;

    public NativeIncomingCallCoordinatorResult(
        boolean accepted,
        boolean notificationDisplayed,
        String reason,
        NativeIncomingCall call
    ) {
        // reason must be non-null. No check ties the two flags together, so notificationDisplayed
        // can be true while accepted is false.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.accepted = accepted;
        this.notificationDisplayed = notificationDisplayed;
        this.reason = reason;
        this.call = call;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NativeIncomingCallCoordinatorResult)) return false;
        NativeIncomingCallCoordinatorResult that = (NativeIncomingCallCoordinatorResult) obj;
        return accepted == that.accepted
            && notificationDisplayed == that.notificationDisplayed
            && Intrinsics.areEqual(reason, that.reason)
            && Intrinsics.areEqual(call, that.call);
    }

    @Override
    public final int hashCode() {
        // accepted's Boolean hash times 31 seeds the mix, and notificationDisplayed and reason are
        // folded in with 31.
        int hash = HashCombiner.mixString(LocaleText.mixBoolean(Boolean.hashCode(accepted) * 31, 31, notificationDisplayed), 31, reason);
        // A null call contributes 0, so results without a call hash on the other three fields
        // alone.
        return hash + (call == null ? 0 : call.hashCode());
    }

    @Override
    public final String toString() {
        return "NativeIncomingCallCoordinatorResult("
            + "accepted=" + accepted
            + ", notificationDisplayed=" + notificationDisplayed
            + ", reason=" + reason
            + ", call=" + call
            + ")";
    }
}
