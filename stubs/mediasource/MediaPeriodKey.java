// Stand-in for media3's androidx.media3.exoplayer.source.MediaSource.MediaPeriodId.
package mediasource;

public class MediaPeriodKey {
    public final Object periodUid;

    public MediaPeriodKey(Object periodUid) {
        this.periodUid = periodUid;
    }
}
