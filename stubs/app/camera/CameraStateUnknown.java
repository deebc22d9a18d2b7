// Stand-in for CameraX camera2-pipe's CameraStateUnknown (no state reported yet).
package app.camera;

public final class CameraStateUnknown implements CameraState {
    public static final CameraStateUnknown INSTANCE = new CameraStateUnknown();

    private CameraStateUnknown() {
    }
}
