// Stand-in for media3's androidx.media3.exoplayer.Renderer (track type only).
package androidx.media3.exoplayer;

public interface Renderer {
    int getTrackType();
}
