// Stand-in for androidx.media3.exoplayer.source.MediaPeriod (media3-exoplayer): getTrackGroups.
package androidx.media3.exoplayer.source;

public interface MediaPeriod {
    TrackGroupArray getTrackGroups();
}
