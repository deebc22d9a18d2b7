// Stand-in for media3's androidx.media3.exoplayer.ExoPlayerImplInternal: its analytics collector and renderer holders (IntTaskRunnable kind 5).
package player;

import androidx.media3.exoplayer.RendererHolder;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public class FrameQueue {
    public DefaultAnalyticsCollector analytics;
    public RendererHolder[] holders = new RendererHolder[0];
}
