// Stand-in for CameraX androidx.camera.core.SettableImageProxy (setCropRect, getImageInfo).
package androidx.camera.core;

import android.graphics.Rect;
import android.util.Size;

public final class SettableImageProxy implements ImageProxy {
    public final ImageProxy image;
    public final Size resolution;
    public final ImageInfo imageInfo;
    public Rect cropRect;

    public SettableImageProxy(ImageProxy image, Size resolution, ImageInfo imageInfo) {
        this.image = image;
        this.resolution = resolution;
        this.imageInfo = imageInfo;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = new Rect(cropRect);
    }

    @Override
    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
