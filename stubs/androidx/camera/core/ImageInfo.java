// Stand-in for CameraX androidx.camera.core.ImageInfo: a = getTagBundle, d = getTimestamp, b = the int the
// analyzer passes on (the names the merged CameraX code calls).
package androidx.camera.core;

public interface ImageInfo {
    M.U0_2 a();

    long d();

    int b();
}
