// Stand-in for a CameraX camera2-pipe CameraManager.AvailabilityCallback, under the name CameraDispatchTask casts
// to (unrelated to the enum app.fenrerix.nativecall.ClaimOutcome).
package app.camera;

import android.hardware.camera2.CameraManager;

public class ClaimOutcome extends CameraManager.AvailabilityCallback {
}
