// Stand-in for CameraX androidx.camera.core.impl.UseCaseConfig.
package androidx.camera.core.impl;

public interface UseCaseConfig {
}
