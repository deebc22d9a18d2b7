/*
 * Immutable value holder that pairs a RuntimeSnapshot with the outcome of a
 * notification-suppression check and records whether a notification was then shown. Two results
 * are equal only when the snapshot, the decision, the reason and the display flag all match.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;

public final class FenrerixNotificationPresentationResult {
    public final RuntimeSnapshot snapshot;
    public final boolean suppressionDecision;
    public final String suppressionReason;
    public final boolean notificationDisplayed;

    public FenrerixNotificationPresentationResult(
        RuntimeSnapshot snapshot,
        boolean suppressionDecision,
        String suppressionReason,
        boolean notificationDisplayed
    ) {
        // suppressionReason is the only argument checked for null; snapshot and the two flags are
        // stored as given.
        Intrinsics.checkNotNullParameter(suppressionReason, "suppressionReason");
        this.snapshot = snapshot;
        this.suppressionDecision = suppressionDecision;
        this.suppressionReason = suppressionReason;
        this.notificationDisplayed = notificationDisplayed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FenrerixNotificationPresentationResult)) return false;
        FenrerixNotificationPresentationResult that = (FenrerixNotificationPresentationResult) obj;
        return Intrinsics.areEqual(snapshot, that.snapshot)
            && suppressionDecision == that.suppressionDecision
            && Intrinsics.areEqual(suppressionReason, that.suppressionReason)
            && notificationDisplayed == that.notificationDisplayed;
    }

    @Override
    public final int hashCode() {
        // The hash is seeded with the snapshot's hash times 31. The running value and 31 are then
        // passed through LocaleText.mixBoolean for the decision and HashCombiner.mixString for the
        // reason. The display flag's Boolean hash is added last, without a further multiply.
        int hash = HashCombiner.mixString(LocaleText.mixBoolean(snapshot.hashCode() * 31, 31, suppressionDecision), 31, suppressionReason);
        return Boolean.hashCode(notificationDisplayed) + hash;
    }

    @Override
    public final String toString() {
        return "FenrerixNotificationPresentationResult("
            + "snapshot=" + snapshot
            + ", suppressionDecision=" + suppressionDecision
            + ", suppressionReason=" + suppressionReason
            + ", notificationDisplayed=" + notificationDisplayed
            + ")";
    }
}
