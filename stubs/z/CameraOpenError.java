// Stand-in for CameraX camera2-pipe's CameraError (an int code; 13 = the open was cancelled), under the name the
// code calls.
package z;

public final class CameraOpenError {
    public final int value;

    public CameraOpenError(int value) {
        this.value = value;
    }
}
