// Stand-in for the owner of CameraX camera2-pipe's ActiveCamera (its VirtualCameraManager), as the camera
// fragments name it: takes a camera back once nothing uses it.
package app.camera;

public interface UploadResponse {
    /** Takes back an app.camera.ActiveCamera. */
    void releaseCamera(Object camera);
}
