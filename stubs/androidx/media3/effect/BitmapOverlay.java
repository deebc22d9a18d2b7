// Stand-in for media3's androidx.media3.effect.BitmapOverlay: a bitmap drawn over every frame.
package androidx.media3.effect;

import android.graphics.Bitmap;

public abstract class BitmapOverlay extends TextureOverlay {
    public abstract Bitmap getBitmap(long presentationTimeUs);

    public static BitmapOverlay createStaticBitmapOverlay(final Bitmap overlayBitmap) {
        return new BitmapOverlay() {
            @Override
            public Bitmap getBitmap(long presentationTimeUs) {
                return overlayBitmap;
            }
        };
    }
}
