// Stand-in for CameraX camera2-pipe's VirtualCameraManager, the owner of its ActiveCamera: takes a camera back once
// nothing uses it.
package app.camera;

public interface VirtualCameraManager {
    /** Takes back an app.camera.ActiveCamera. */
    void releaseCamera(Object camera);
}
