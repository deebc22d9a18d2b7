// Stand-in for CameraX's androidx.camera.video.internal.encoder.EncoderCallback (error path only).
package encoder;

public interface EncoderCallback {
    void onError(EncoderError error);
}
