package app.fenrerix.nativecall;

import android.os.Handler;
import android.os.Looper;

/**
 * The ring timer of the current call: stopRunnable is posted on handler for when ringing should
 * end, and removed under lock once the call's presentation stops.
 */
public final class CallRingTimer {
    public static final Object lock = new Object();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** Ringing is the insistent call notification, so ending it needs nothing beyond the cancel. */
    public static final Runnable stopRunnable = () -> { };

    private CallRingTimer() {
    }
}
