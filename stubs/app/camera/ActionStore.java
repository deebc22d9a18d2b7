// Stand-in for CameraX camera2-pipe's compat.AndroidCameraDevice (an opened camera), under the name the camera
// fragments call it (unrelated to app.fenrerix.nativecall.ActionStore).
package app.camera;

public interface ActionStore {
}
