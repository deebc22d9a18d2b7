// Stand-in for CameraX androidx.camera.core.ImageProxy (v = getImageInfo), under the name the code uses.
package G;

public interface m0_2 {
    androidx.camera.core.ImageInfo v();
}
