/*
 * Runnable that replies to a Flutter MethodChannel.Result with a fixed error, choosing the code
 * and message by the kind given at construction. Nothing is sent until run is called.
 */
package app.fenrerix.nativecall;

import io.flutter.plugin.common.MethodChannel;

public final class ResultErrorRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;

    public ResultErrorRunnable(MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        // kind 0 sends MERGE_FAILED with no message, 1 sends RENDER_RESOURCE_LIMIT with a memory
        // message and 2 sends PDF_NATIVE_ERROR; the details argument is always null.
        switch (this.kind) {
            case 0: {
                this.result.error("MERGE_FAILED", null, null);
                return;
            }
            case 1: {
                this.result.error("RENDER_RESOURCE_LIMIT", "Not enough memory to process this PDF.", null);
                return;
            }
            case 2: {
                this.result.error("PDF_NATIVE_ERROR", "PDF could not be processed.", null);
                return;
            }
            // Any other kind, negative ones included, replies notImplemented instead of an error.
            default:
                this.result.notImplemented();
                return;
        }
    }
}
