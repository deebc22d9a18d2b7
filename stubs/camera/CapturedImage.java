// Stand-in for CameraX's androidx.camera.core.ImageProxy (close only).
package camera;

public interface CapturedImage {
    void close();
}
