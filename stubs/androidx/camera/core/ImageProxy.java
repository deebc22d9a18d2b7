// Stand-in for CameraX androidx.camera.core.ImageProxy (getImageInfo only).
package androidx.camera.core;

public interface ImageProxy {
    ImageInfo getImageInfo();
}
