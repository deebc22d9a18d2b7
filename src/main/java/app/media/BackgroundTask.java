package app.media;

import androidx.media3.exoplayer.dash.DashMediaSource;

import java.io.IOException;

/**
 * Runs one call on target: kind 0 calls startLoadingManifest, and any other kind calls
 * processManifest(false).
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final DashMediaSource target;

    public BackgroundTask(DashMediaSource target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.startLoadingManifest();
                return;
            default:
                DashMediaSource target = this.target;
                try {
                    target.processManifest(false);
                    return;
                } catch (Exception e) {
                    // A failure from processManifest is stored in manifestFatalError, wrapped as an
                    // IOException, instead of being thrown on this thread.
                    target.manifestFatalError = new IOException(e);
                    return;
                }
        }
    }
}
