// Stand-in for CameraX's androidx.camera.core.impl.CameraConfig: only its compatibility id.
package androidx.camera.core.impl;

public interface CameraConfig {
    Identifier getCompatibilityId();
}
