// Stand-in for CameraX camera2-pipe's compat.OpenCameraResult (the opened device or the error that stopped the
// open), under the name the camera fragments call it. The int is Kotlin's default-arguments mask.
package app.camera;

import androidx.camera.camera2.pipe.CameraError;

public final class CameraOpenResult {
    public final AndroidCameraDevice cameraDevice;
    public final CameraError errorCode;

    public CameraOpenResult(AndroidCameraDevice cameraDevice, CameraError errorCode, int defaults) {
        this.cameraDevice = cameraDevice;
        this.errorCode = errorCode;
    }
}
