// Stand-in for CameraX camera2-pipe's CameraStateClosed (the camera closed, with why).
package app.camera;

public final class CameraStateClosed implements CameraState {
    public final Object closedReason;

    public CameraStateClosed(Object closedReason) {
        this.closedReason = closedReason;
    }
}
