// Stand-in for androidx.media3.exoplayer.dash.DashMediaSource (media3-exoplayer-dash), which R8 placed under this name:
// D = startLoadingManifest, B = processManifest(scheduleRefresh), V = manifestFatalError. No DASH manifest is loaded here,
// so both steps fail.
package app.media;

import java.io.IOException;

public final class i_2 {
    public IOException V;

    public void D() {
        throw new UnsupportedOperationException("DASH manifests are not loaded here");
    }

    public void B(boolean scheduleRefresh) {
        throw new UnsupportedOperationException("DASH manifests are not loaded here");
    }
}
