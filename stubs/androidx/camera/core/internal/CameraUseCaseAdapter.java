// Stand-in for CameraX androidx.camera.core.internal.CameraUseCaseAdapter: only its ConfigPair (the extended config
// and the camera default config).
package androidx.camera.core.internal;

import androidx.camera.core.impl.UseCaseConfig;

public final class CameraUseCaseAdapter {
    public static final class ConfigPair {
        public final UseCaseConfig mExtendedConfig;
        public final UseCaseConfig mCameraConfig;

        public ConfigPair(UseCaseConfig extendedConfig, UseCaseConfig cameraConfig) {
            this.mExtendedConfig = extendedConfig;
            this.mCameraConfig = cameraConfig;
        }
    }
}
