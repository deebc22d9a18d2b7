// Stand-in for media3's task that hands a new period queue to DefaultAnalyticsCollector (an R8-merged lambda holder; TaskRunnable id 13).
package analytics;

import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public class AnalyticsBridge {
    public final DefaultAnalyticsCollector collector;

    public AnalyticsBridge(DefaultAnalyticsCollector collector) {
        this.collector = collector;
    }
}
