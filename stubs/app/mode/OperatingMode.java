// Stand-in for androidx.camera.camera2.pipe.CameraGraph.OperatingMode (CameraX camera-pipe): value 0 = NORMAL,
// 1 = HIGH_SPEED, others custom.
package app.mode;

public final class OperatingMode {
    public final int value;

    public OperatingMode(int value) {
        this.value = value;
    }
}
