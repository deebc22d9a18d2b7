// Stand-in for CameraX camera2-pipe's CameraStateClosing (the camera is closing).
package app.camera;

public final class CameraStateClosing implements CameraState {
}
