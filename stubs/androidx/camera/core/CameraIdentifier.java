// Stand-in for CameraX's androidx.camera.core.CameraIdentifier: the public camera ids of a (possibly dual)
// camera and the compatibility id of its configuration.
package androidx.camera.core;

import androidx.camera.core.impl.Identifier;
import java.util.Collections;
import java.util.List;

public final class CameraIdentifier {
    private final List<String> cameraIds;
    private final Identifier compatibilityId;

    public CameraIdentifier(List<String> cameraIds, Identifier compatibilityId) {
        this.cameraIds = Collections.unmodifiableList(cameraIds);
        this.compatibilityId = compatibilityId;
    }
}
