// Stand-in for a CameraX camera2-pipe capture session, as the camera fragments name it.
package app.camera;

public interface CaptureSession {
}
