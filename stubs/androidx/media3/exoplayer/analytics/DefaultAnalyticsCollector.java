// Stand-in for media3's androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector: event sending and its
// MediaPeriodQueueTracker (TaskRunnable id 13, IntTaskRunnable kind 5).
package androidx.media3.exoplayer.analytics;

import java.util.ArrayList;
import java.util.List;
import playback.PeriodQueueTracker;

public class DefaultAnalyticsCollector {
    public final PeriodQueueTracker queueTracker = new PeriodQueueTracker();
    public Object player;
    public final List<Object[]> sentEvents = new ArrayList<>();

    public long currentEventTime() {
        return android.os.SystemClock.elapsedRealtime();
    }

    /**
     * Only records the event in sentEvents; media3 hands it on to registered listeners.
     */
    public void sendEvent(long eventTime, int eventFlag, Object event) {
        sentEvents.add(new Object[]{eventTime, eventFlag, event});
    }
}
