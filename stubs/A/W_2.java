// Stand-in for CameraX's androidx.camera.core.ImageCapture.OnImageSavedCallback (error path only).
package A;

public interface W_2 {
    void onError(androidx.camera.core.ImageCaptureException exception);
}
