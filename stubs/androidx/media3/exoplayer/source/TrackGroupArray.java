// Stand-in for androidx.media3.exoplayer.source.TrackGroupArray (media3-exoplayer): b = its track groups, under the name
// the code reads.
package androidx.media3.exoplayer.source;

import androidx.media3.common.TrackGroup;

import java.util.List;

public final class TrackGroupArray {
    public final List<TrackGroup> b;

    public TrackGroupArray(List<TrackGroup> trackGroups) {
        this.b = trackGroups;
    }
}
