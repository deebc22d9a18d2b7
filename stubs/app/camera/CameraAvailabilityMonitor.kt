// Stand-in for CameraX camera2-pipe's camera availability monitor, as the camera fragments name it: keeps the
// last known availability of each camera id and sends it to collectors.
package app.camera

import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import java.util.function.Supplier
import kotlinx.coroutines.channels.ProducerScope

class CameraAvailabilityMonitor(
    @JvmField val cameraManagerRef: Supplier<CameraManager>,
    @JvmField val executorProvider: ExecutorProvider = ExecutorProvider { Handler(Looper.getMainLooper()) },
) {
    /** Where the monitor's callbacks run. */
    fun interface ExecutorProvider {
        fun handler(): Handler
    }

    @JvmField val lock = Any()

    /** Camera id to availability, once a callback has reported; null before. */
    @JvmField var cachedStates: Map<String, Boolean>? = null

    /** Records one camera's availability and returns all known states. */
    fun update(cameraId: String, available: Boolean): Map<String, Boolean> =
        synchronized(lock) { (cachedStates.orEmpty() + (cameraId to available)).also { cachedStates = it } }

    /** The states read from the camera manager (every listed camera counts as available), or null. */
    fun currentStates(): Map<String, Boolean>? =
        runCatching { cameraManagerRef.get().cameraIdList.associateWith { true } }.getOrNull()

    companion object {
        @JvmStatic
        fun dispatchStates(scope: ProducerScope<Any>, states: Map<String, Boolean>) {
            scope.trySend(states)
        }
    }
}
