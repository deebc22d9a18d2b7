/*
 * Runnable that saves a segment of a video file, then reports back to Flutter on the main looper
 * with a success carrying the destination path or an error wrapping the exception.
 */
package app.fenrerix.nativecall;

import android.os.Handler;
import android.os.Looper;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

public final class VideoSegmentTask implements Runnable {
    public final MainActivity activity;
    public final int startMs;
    public final String source;
    public final String destination;
    public final int endMs;
    public final MethodChannel.Result result;

    public VideoSegmentTask(MainActivity mainActivity, String str, String str2, int i, int i2, MethodChannel.Result resultCallback) {
        this.activity = mainActivity;
        this.source = str;
        this.destination = str2;
        this.startMs = i;
        this.endMs = i2;
        this.result = resultCallback;
    }

    @Override
    public final void run() {
        int i = MainActivity.ZERO;
        try {
            this.activity.getClass();
            // The argument order differs from the constructor: start, source, end, destination.
            MainActivity.saveVideoSegment(this.startMs, this.source, this.endMs, this.destination);
            // Flutter results are answered on the main thread, so both outcomes are posted through
            // a main-looper Handler instead of being sent from this thread.
            new Handler(Looper.getMainLooper()).post(new ResultSuccessRunnable(this.result, this.destination, 2));
        } catch (Exception exception) {
            new Handler(Looper.getMainLooper()).post(new ErrorReporter(this.result, exception, 2));
        }
    }
}
