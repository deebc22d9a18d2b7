// Stand-in for media3's androidx.media3.effect.OverlayEffect.
package androidx.media3.effect;

import androidx.media3.common.Effect;
import com.google.common.collect.ImmutableList;

public final class OverlayEffect implements Effect {
    public final ImmutableList<TextureOverlay> overlays;

    public OverlayEffect(ImmutableList<TextureOverlay> overlays) {
        this.overlays = overlays;
    }
}
