// Stand-in for CameraX's androidx.camera.core.impl.CameraInfoInternal: only the camera id.
package androidx.camera.core.impl;

public interface CameraInfoInternal {
    String getCameraId();
}
