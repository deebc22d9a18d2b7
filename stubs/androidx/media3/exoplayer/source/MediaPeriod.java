// Stand-in for androidx.media3.exoplayer.source.MediaPeriod (media3-exoplayer): t = getTrackGroups.
package androidx.media3.exoplayer.source;

public interface MediaPeriod {
    androidx.media3.exoplayer.source.TrackGroupArray t();
}
