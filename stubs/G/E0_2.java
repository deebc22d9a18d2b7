// Stand-in for CameraX androidx.camera.core.SettableImageProxy (b = setCropRect), under the name the code uses.
package G;

import android.graphics.Rect;
import android.util.Size;

public final class E0_2 implements m0_2 {
    public final m0_2 image;
    public final Size resolution;
    public final androidx.camera.core.ImageInfo imageInfo;
    public Rect cropRect;

    public E0_2(m0_2 image, Size resolution, androidx.camera.core.ImageInfo imageInfo) {
        this.image = image;
        this.resolution = resolution;
        this.imageInfo = imageInfo;
    }

    public void b(Rect cropRect) {
        this.cropRect = new Rect(cropRect);
    }

    @Override
    public androidx.camera.core.ImageInfo v() {
        return imageInfo;
    }
}
