// Stand-in for androidx.media3.exoplayer.source.chunk.ChunkSampleStream (media3-exoplayer): a = primaryTrackType.
package p1;

public final class j_2 {
    public final int a;

    public j_2(int primaryTrackType) {
        this.a = primaryTrackType;
    }
}
