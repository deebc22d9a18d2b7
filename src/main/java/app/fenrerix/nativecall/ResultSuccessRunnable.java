/*
 * Runnable that completes a Flutter MethodChannel.Result with a value captured at construction, so
 * the reply is sent only when, and on whichever thread, run is called.
 */
package app.fenrerix.nativecall;

import io.flutter.plugin.common.MethodChannel;

/**
 * Every kind ends in result.success(value).
 */
public final class ResultSuccessRunnable implements Runnable {
    /**
     * kind is stored, but it does not change the outcome for any value, including values outside 0
     * to 2.
     */
    public final int kind;
    public final MethodChannel.Result result;
    /**
     * value is handed to success unchanged, with no conversion or copy.
     */
    public final Object value;

    public ResultSuccessRunnable(MethodChannel.Result result, Object value, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.result.success(this.value);
                return;
            }
            case 1: {
                this.result.success(this.value);
                return;
            }
            case 2: {
                this.result.success(this.value);
                return;
            }
            default:
                this.result.success(this.value);
                return;
        }
    }
}
