// Stand-in for media3's androidx.media3.common.Timeline.Period.
package media;

public class PeriodInfo {
}
