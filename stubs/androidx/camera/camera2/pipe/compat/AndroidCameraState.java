// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.compat.AndroidCameraState: one camera's id
// (CameraId's string) and the flow of its states.
package androidx.camera.camera2.pipe.compat;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public class AndroidCameraState {
    public final String cameraId;
    public final MutableStateFlow<Object> state;

    public AndroidCameraState(String cameraId, Object initialState) {
        this.cameraId = cameraId;
        this.state = StateFlowKt.MutableStateFlow(initialState);
    }

    public void close() {
    }
}
