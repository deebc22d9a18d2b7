// Stand-in for CameraX's androidx.camera.core.impl.CameraInfoInternal: the camera id, and no supported dynamic
// ranges or resolutions.
package androidx.camera.core.impl;

public interface CameraInfoInternal {
    String getCameraId();

    default java.util.Set getSupportedDynamicRanges() {
        return java.util.Collections.emptySet();
    }

    default java.util.List getSupportedResolutions(int format) {
        return java.util.Collections.emptyList();
    }
}
