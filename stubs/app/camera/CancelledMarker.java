// Stand-in for CameraX camera2-pipe's CameraStateUnknown (no state reported yet), as the camera fragments name it.
package app.camera;

public final class CancelledMarker implements CameraResult {
    public static final CancelledMarker INSTANCE = new CancelledMarker();

    private CancelledMarker() {
    }
}
