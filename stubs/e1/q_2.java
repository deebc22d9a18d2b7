// Stand-in for a media3 sample-stream wrapper (HlsSampleStreamWrapper-like): i = assertIsPrepared, b0 = its track groups.
package e1;

public final class q_2 {
    public androidx.media3.exoplayer.source.TrackGroupArray b0;

    public void i() {
        if (b0 == null) {
            throw new IllegalStateException();
        }
    }
}
