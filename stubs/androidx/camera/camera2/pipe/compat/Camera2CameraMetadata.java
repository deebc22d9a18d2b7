// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.compat.Camera2CameraMetadata, handing on to
// the framework's CameraCharacteristics.
package androidx.camera.camera2.pipe.compat;

import android.hardware.camera2.CameraCharacteristics;
import androidx.camera.camera2.pipe.CameraMetadata;

public class Camera2CameraMetadata implements CameraMetadata {
    private final CameraCharacteristics characteristics;

    public Camera2CameraMetadata(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
