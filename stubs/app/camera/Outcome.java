// Stand-in for CameraX camera2-pipe's CameraStateClosed (the camera closed, with why), as the camera fragments
// name it.
package app.camera;

public final class Outcome implements CameraResult {
    public final Object closedReason;

    public Outcome(Object closedReason) {
        this.closedReason = closedReason;
    }
}
