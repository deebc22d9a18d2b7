// Stand-in for media3's androidx.media3.effect.TextureOverlay.
package androidx.media3.effect;

public abstract class TextureOverlay {
}
