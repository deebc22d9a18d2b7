// Stand-in for a CameraX camera whose camera info exposes its state LiveData (DispatchRunnable cases 22, 24).
package cameraimpl;

public interface CameraNode {
    cameracore.CameraEntry cameraInfo();
}
