// Stand-in for CameraX camera2-pipe's camera opener (CameraStateOpener-like), as the camera fragments name it.
package app.camera;

import kotlin.coroutines.Continuation;

public interface CameraOpenHandler {
    Object open(Object cameraId, Object attempt, Object callback, Continuation<Object> continuation);
}
