/*
 * Reports a failed platform-channel call back to Flutter as a Runnable, so whichever thread runs
 * it delivers the failure; the kind chosen at construction picks the error code and the
 * exception's message becomes the error text.
 */
package app.fenrerix.nativecall;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

public final class ErrorReporter implements Runnable {

    public final int kind;
    public final MethodChannel.Result result;
    public final Exception error;

    public ErrorReporter(MethodChannel.Result result, Exception error, int kind) {
        this.kind = kind;
        this.result = result;
        this.error = error;
    }

    @Override
    public final void run() {
        // Kind 0 maps to VIDEO_METADATA_FAILED and 1 to SAVE_FAILED; any other value, negatives
        // included, falls to SEGMENT_FAILED, and the details argument is always null.
        switch (kind) {
            case 0:
                int zero0 = MainActivity.ZERO;
                result.error("VIDEO_METADATA_FAILED", error.getMessage(), null);
                return;
            case 1:
                int zero1 = MainActivity.ZERO;
                result.error("SAVE_FAILED", error.getMessage(), null);
                return;
            default:
                int zero2 = MainActivity.ZERO;
                result.error("SEGMENT_FAILED", error.getMessage(), null);
                return;
        }
    }
}
