// Stand-in for media3's androidx.media3.common.Player (current timeline only).
package analytics;

public interface PlayerController {
    Object currentTimeline();
}
