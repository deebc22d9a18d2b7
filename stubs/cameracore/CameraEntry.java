// Stand-in for CameraX's androidx.camera.core.CameraInfo: id and camera-state LiveData.
package cameracore;

public interface CameraEntry {
    String id();

    androidx.lifecycle.LiveData stateData();
}
