// Stand-in for CameraX camera2-pipe's VirtualCameraState.connect job, as the camera fragments name it: follows
// the camera's states into the session until the camera has closed, then closes the session.
package app.camera

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

@Suppress("UNUSED_PARAMETER")
class CameraOpenLambda(
    private val state: StateFlow<Any?>,
    private val session: CameraSession,
    completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.first {
            session.state = it
            it is CameraStateClosed
        }
        session.close(null)
    }
}
