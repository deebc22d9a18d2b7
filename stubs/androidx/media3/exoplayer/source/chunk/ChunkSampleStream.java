// Stand-in for androidx.media3.exoplayer.source.chunk.ChunkSampleStream (media3-exoplayer): a = primaryTrackType.
package androidx.media3.exoplayer.source.chunk;

public final class ChunkSampleStream {
    public final int a;

    public ChunkSampleStream(int primaryTrackType) {
        this.a = primaryTrackType;
    }
}
