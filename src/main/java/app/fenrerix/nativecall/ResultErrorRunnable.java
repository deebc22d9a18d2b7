package app.fenrerix.nativecall;

import app.fenrerix.app.MainActivity;

/**
 * kind picks the error: 0 gives MERGE_FAILED with no message, 1 the memory limit, and 2 the PDF
 * processing failure.
 */
public final class ResultErrorRunnable implements Runnable {
    public final int kind;
    public final ChannelResult result;

    public ResultErrorRunnable(ChannelResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // reads MainActivity's static field; the value is unused
                int marker = MainActivity.INIT_MARKER;
                this.result.error("MERGE_FAILED", null, null);
                return;
            }
            case 1: {
                int marker = MainActivity.INIT_MARKER;
                this.result.error("RENDER_RESOURCE_LIMIT", "Not enough memory to process this PDF.", null);
                return;
            }
            case 2: {
                int marker = MainActivity.INIT_MARKER;
                this.result.error("PDF_NATIVE_ERROR", "PDF could not be processed.", null);
                return;
            }
            default:
                // Any kind outside 0 to 2 answers notImplemented instead of an error.
                this.result.notImplemented();
                return;
        }
    }
}
