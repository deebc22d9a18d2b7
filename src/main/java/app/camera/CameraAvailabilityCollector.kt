/*
 * Feeds camera availability into a producer channel: it registers a callback on the monitor's
 * CameraManager, sends one initial snapshot of states, then suspends until the channel closes and
 * unregisters the callback.
 */
package app.camera

import android.hardware.camera2.CameraManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<Any>.collectCameraAvailability(
    monitor: CameraAvailabilityMonitor
) {
    val callback = CameraAvailabilityCallback(monitor, this)
    val manager = monitor.cameraManagerRef.get() as CameraManager
    manager.registerAvailabilityCallback(callback, monitor.executorProvider.handler())
    // A cached snapshot is used before a fresh currentStates query; when both are null, nothing is
    // sent here.
    val cached = synchronized(monitor.lock) { monitor.cachedStates }
    if (cached != null) {
        CameraAvailabilityMonitor.dispatchStates(this, cached)
    } else {
        val current = monitor.currentStates()
        if (current != null) {
            CameraAvailabilityMonitor.dispatchStates(this, current)
        }
    }
    awaitClose { manager.unregisterAvailabilityCallback(callback) }
}
