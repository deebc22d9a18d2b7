// Stand-in for androidx.media3.exoplayer.source.MediaPeriod (media3-exoplayer): t = getTrackGroups.
package o1;

public interface z_2 {
    androidx.media3.exoplayer.source.TrackGroupArray t();
}
