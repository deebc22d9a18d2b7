package app.fenrerix.nativecall;

/**
 * A delivery receipt that ReceiptFactory found fit to send: the call event, its room, the push
 * provider, the delivery binding and the time the stage was observed.
 */
public final class ReceiptCandidate {
    public final String callEventId;
    public final String roomId;
    public final String provider;
    public final String deliveryBinding;
    public final long observedAt;

    public ReceiptCandidate(String callEventId, String roomId, String provider, String deliveryBinding, long observedAt) {
        this.callEventId = callEventId;
        this.roomId = roomId;
        this.provider = provider;
        this.deliveryBinding = deliveryBinding;
        this.observedAt = observedAt;
    }
}
