// Stand-in for CameraX camera2-pipe's compat.CameraState (a camera's state: unknown, open, closing, closed), as
// the camera fragments name it.
package app.camera;

public interface CameraResult {
}
