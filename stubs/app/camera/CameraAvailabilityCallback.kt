// Stand-in for the CameraManager.AvailabilityCallback of CameraX camera2-pipe's availability monitor, as the
// camera fragments name it: each change is recorded and sent to the collector.
package app.camera

import android.hardware.camera2.CameraManager
import kotlinx.coroutines.channels.ProducerScope

class CameraAvailabilityCallback(
    private val monitor: CameraAvailabilityMonitor,
    private val scope: ProducerScope<Any>,
) : CameraManager.AvailabilityCallback() {
    override fun onCameraAvailable(cameraId: String) {
        CameraAvailabilityMonitor.dispatchStates(scope, monitor.update(cameraId, true))
    }

    override fun onCameraUnavailable(cameraId: String) {
        CameraAvailabilityMonitor.dispatchStates(scope, monitor.update(cameraId, false))
    }
}
