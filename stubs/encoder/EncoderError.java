// Stand-in for CameraX's androidx.camera.video.internal.encoder.EncodeException (this copy drops the error type).
package encoder;

public class EncoderError extends Exception {
    public EncoderError(String message, Throwable cause) {
        super(message, cause);
    }
}
