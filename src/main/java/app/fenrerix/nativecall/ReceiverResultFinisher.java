/*
 * A Function0 that finishes a broadcast receiver's PendingResult at most once. Several finishers
 * can share one AtomicBoolean, and compareAndSet lets only the first invocation call finish; later
 * invocations just return Unit.
 */
package app.fenrerix.nativecall;

import android.content.BroadcastReceiver;


import java.util.concurrent.atomic.AtomicBoolean;

public final class ReceiverResultFinisher implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final AtomicBoolean finished;
    public final BroadcastReceiver.PendingResult pendingResult;

    public ReceiverResultFinisher(AtomicBoolean finished, BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.kind = kind;
        this.finished = finished;
        this.pendingResult = pendingResult;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        AtomicBoolean finished = this.finished;
        // Kind 0 and every other kind run the same once-only finish, so kind does not change the
        // behavior.
        switch (kind) {
            case 0:
                if (finished.compareAndSet(false, true)) {
                    pendingResult.finish();
                }
                return unit;
            default:
                if (finished.compareAndSet(false, true)) {
                    pendingResult.finish();
                }
                return unit;
        }
    }

    /** Same as invoke(), for callers that treat this as the token fetch's completion. */
    public final void finish() {
        invoke();
    }
}
