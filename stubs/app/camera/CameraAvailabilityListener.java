// Stand-in for a CameraX camera2-pipe CameraManager.AvailabilityCallback, the one CameraDispatchTask unregisters.
package app.camera;

import android.hardware.camera2.CameraManager;

public class CameraAvailabilityListener extends CameraManager.AvailabilityCallback {
}
