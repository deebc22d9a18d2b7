// Stand-in for media3's androidx.media3.common.Effect: marker for a video effect.
package androidx.media3.common;

public interface Effect {
}
