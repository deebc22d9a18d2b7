package app.fenrerix.nativecall;

import app.fenrerix.app.MainActivity;

/**
 * Every kind ends in result.success(value). Kinds 0 to 2 first read MainActivity.INIT_MARKER;
 * otherwise they match the default branch.
 */
public final class ResultSuccessRunnable implements Runnable {
    public final int kind;
    public final ChannelResult result;
    public final String value;

    public ResultSuccessRunnable(ChannelResult result, String value, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // reads MainActivity's static field; the value is unused
                int marker = MainActivity.INIT_MARKER;
                this.result.success(this.value);
                return;
            }
            case 1: {
                int marker = MainActivity.INIT_MARKER;
                this.result.success(this.value);
                return;
            }
            case 2: {
                int marker = MainActivity.INIT_MARKER;
                this.result.success(this.value);
                return;
            }
            default:
                this.result.success(this.value);
                return;
        }
    }
}
