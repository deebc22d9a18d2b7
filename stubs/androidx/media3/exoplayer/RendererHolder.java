// Stand-in for media3's androidx.media3.exoplayer.RendererHolder.
package androidx.media3.exoplayer;

public final class RendererHolder {
    public final Renderer renderer;

    public RendererHolder(Renderer renderer) {
        this.renderer = renderer;
    }
}
