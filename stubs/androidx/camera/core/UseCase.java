// Stand-in for CameraX androidx.camera.core.UseCase: mergeConfigs(cameraInfo, extendedConfig, cameraDefaultConfig).
package androidx.camera.core;

import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.UseCaseConfig;

public abstract class UseCase {
    public abstract UseCaseConfig mergeConfigs(CameraInfoInternal cameraInfo, UseCaseConfig extendedConfig, UseCaseConfig cameraDefaultConfig);
}
