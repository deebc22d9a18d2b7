// Stand-in for CameraX camera2-pipe's compat.Camera2CameraMetadata, under the name CameraDispatchTask casts to.
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import androidx.camera.camera2.pipe.compat.Camera2CameraMetadata;

public class CameraMetadataImpl extends Camera2CameraMetadata {
    public CameraMetadataImpl(CameraCharacteristics characteristics) {
        super(characteristics);
    }
}
