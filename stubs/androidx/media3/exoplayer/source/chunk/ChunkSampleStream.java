// Stand-in for androidx.media3.exoplayer.source.chunk.ChunkSampleStream (media3-exoplayer): primaryTrackType.
package androidx.media3.exoplayer.source.chunk;

public final class ChunkSampleStream {
    public final int primaryTrackType;

    public ChunkSampleStream(int primaryTrackType) {
        this.primaryTrackType = primaryTrackType;
    }
}
