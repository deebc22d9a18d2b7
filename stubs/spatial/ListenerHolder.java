// Stand-in for the spatializer state listener of media3's DefaultTrackSelector.SpatializerWrapperV32: any change runs the
// given invalidation runnable.
package spatial;

import android.media.Spatializer;

public final class ListenerHolder implements Spatializer.OnSpatializerStateChangedListener {
    private final Runnable runnable;

    public ListenerHolder(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        runnable.run();
    }

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        runnable.run();
    }
}
