// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.CameraMetadata: a camera's characteristics.
package androidx.camera.camera2.pipe;

import android.hardware.camera2.CameraCharacteristics;

public interface CameraMetadata {
    <T> T get(CameraCharacteristics.Key<T> key);
}
