// Stand-in for a CameraX camera2-pipe holder of the framework CameraManager, as the camera fragments name it.
package app.camera;

import android.hardware.camera2.CameraManager;

public class CameraManagerWrapper {
    public final CameraManager cameraManager;

    public CameraManagerWrapper(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }
}
