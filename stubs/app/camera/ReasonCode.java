// Stand-in for CameraX camera2-pipe's CameraStateClosing (the camera is closing), as the camera fragments name it.
package app.camera;

public final class ReasonCode implements CameraResult {
}
