// Stand-in for CameraX's androidx.camera.core.ImageCapture (L = takePicture(OutputFileOptions, Executor, OnImageSavedCallback), re-posted to the main thread). No camera here: the callback gets ERROR_CAMERA_CLOSED.
package G;

import java.util.concurrent.Executor;

public class f0_2 {
    public void L(E_2 outputFileOptions, Executor executor, A.W_2 callback) {
        executor.execute(() -> callback.onError(new androidx.camera.core.ImageCaptureException(3, "Camera is closed.", null)));
    }
}
