package app.fenrerix.nativecall;

/**
 * How a Huawei push is presented: the runtime snapshot it was judged on, whether the app
 * suppresses its own notification (and why), and whether the system notification is cancelled.
 */
public final class PresentationDecision {
    public final RuntimeSnapshot snapshot;
    public final boolean suppressionDecision;
    public final String suppressionReason;
    public final boolean cancelSystemNotification;

    public PresentationDecision(RuntimeSnapshot snapshot, boolean suppressionDecision, String suppressionReason, boolean cancelSystemNotification) {
        this.snapshot = snapshot;
        this.suppressionDecision = suppressionDecision;
        this.suppressionReason = suppressionReason;
        this.cancelSystemNotification = cancelSystemNotification;
    }
}
