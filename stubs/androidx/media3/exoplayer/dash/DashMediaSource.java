// Stand-in for androidx.media3.exoplayer.dash.DashMediaSource (media3-exoplayer-dash): startLoadingManifest,
// processManifest(scheduleRefresh), manifestFatalError. No DASH manifest is loaded here, so both steps fail.
package androidx.media3.exoplayer.dash;

import java.io.IOException;

public final class DashMediaSource {
    public IOException manifestFatalError;

    public void startLoadingManifest() {
        throw new UnsupportedOperationException("DASH manifests are not loaded here");
    }

    public void processManifest(boolean scheduleRefresh) {
        throw new UnsupportedOperationException("DASH manifests are not loaded here");
    }
}
