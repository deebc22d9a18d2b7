// Stand-in for CameraX camera2-pipe's compat.AndroidCameraDevice (an opened camera).
package app.camera;

public interface AndroidCameraDevice {
}
