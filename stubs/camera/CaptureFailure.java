// Stand-in for CameraX's androidx.camera.core.ImageCaptureException.
package camera;

public class CaptureFailure extends Exception {
    /**
     * No error code.
     */
    public CaptureFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
