// Stand-in for CameraX's androidx.camera.core.ImageCaptureException (error codes such as 1 = ERROR_FILE_IO).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
