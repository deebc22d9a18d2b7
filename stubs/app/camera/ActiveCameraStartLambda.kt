// Stand-in for CameraX camera2-pipe's ActiveCamera init block, as the camera fragments name it: once the camera
// is closing or closed, the camera's own hold on its controller is released.
package app.camera

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

@Suppress("UNUSED_PARAMETER")
class ActiveCameraStartLambda(private val camera: ActiveCamera, completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        camera.cameraState.state.first { it is CameraStateClosing || it is CameraStateClosed }
        camera.useCaseController.release()
    }
}
