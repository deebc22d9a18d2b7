// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.CameraError (an int code; 13 = the open was
// cancelled).
package androidx.camera.camera2.pipe;

public final class CameraError {
    public final int value;

    public CameraError(int value) {
        this.value = value;
    }
}
