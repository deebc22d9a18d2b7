// Stand-in for media3's androidx.media3.effect.Presentation (output frame shape); checks its argument as
// media3 does.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class Presentation implements Effect {
    public static final int LAYOUT_SCALE_TO_FIT = 0;
    public static final int LAYOUT_SCALE_TO_FIT_WITH_CROP = 1;
    public static final int LAYOUT_STRETCH_TO_FIT = 2;

    public final float aspectRatio;
    public final int layout;

    private Presentation(float aspectRatio, int layout) {
        this.aspectRatio = aspectRatio;
        this.layout = layout;
    }

    /**
     * Unlike media3, the layout is not checked against the three LAYOUT_ values.
     */
    public static Presentation createForAspectRatio(float aspectRatio, int layout) {
        if (!(aspectRatio > 0)) {
            throw new IllegalArgumentException("aspect ratio " + aspectRatio + " must be positive");
        }
        return new Presentation(aspectRatio, layout);
    }
}
