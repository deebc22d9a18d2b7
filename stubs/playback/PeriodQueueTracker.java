// Stand-in for media3's DefaultAnalyticsCollector.MediaPeriodQueueTracker.
package playback;

import com.google.common.collect.ImmutableList;
import media.PeriodInfo;
import mediasource.MediaPeriodKey;

public class PeriodQueueTracker {
    public ImmutableList<Object> periods = ImmutableList.of();
    public MediaPeriodKey playingPeriod;
    public MediaPeriodKey readingPeriod;
    public MediaPeriodKey currentPeriod;
    public PeriodInfo period = new PeriodInfo();
    public Object timeline;

    /** The playing period when it is in the queue, else the first one. */
    public static MediaPeriodKey findCurrent(Object player, ImmutableList<Object> queue, MediaPeriodKey playing, PeriodInfo period) {
        // Ignores player and period; media3 matches queue entries against the player's current
        // timeline position.
        if (playing != null && queue.contains(playing)) return playing;
        return queue.isEmpty() ? null : (MediaPeriodKey) queue.get(0);
    }

    public void updateTimelines(Object timeline) {
        this.timeline = timeline;
    }
}
