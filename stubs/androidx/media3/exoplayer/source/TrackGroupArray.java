// Stand-in for androidx.media3.exoplayer.source.TrackGroupArray (media3-exoplayer): b = its track groups, under the name
// the code reads.
package androidx.media3.exoplayer.source;

import java.util.List;

public final class TrackGroupArray {
    public final List<Q0.b0_2> b;

    public TrackGroupArray(List<Q0.b0_2> trackGroups) {
        this.b = trackGroups;
    }
}
