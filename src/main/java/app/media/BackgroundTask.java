package app.media;

import app.media.i_2;

import java.io.IOException;

/**
 * Runs one call on target: kind 0 calls D, and any other kind calls B(false).
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final i_2 target;

    public BackgroundTask(i_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.D();
                return;
            default:
                i_2 target = this.target;
                try {
                    target.B(false);
                    return;
                } catch (Exception e) {
                    // A failure from B is stored in V, wrapped as an IOException, instead of being
                    // thrown on this thread.
                    target.V = new IOException(e);
                    return;
                }
        }
    }
}
