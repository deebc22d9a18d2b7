// Stand-in for CameraX camera2-pipe's compat.CameraState (a camera's state: unknown, open, closing, closed).
package app.camera;

public interface CameraState {
}
