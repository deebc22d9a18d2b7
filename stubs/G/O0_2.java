// Stand-in for CameraX androidx.camera.core.UseCase: p = mergeConfigs(cameraInfo, extendedConfig, cameraDefaultConfig).
package G;

public abstract class O0_2 {
    public abstract M.Z0_2 p(M.C_2 cameraInfo, M.Z0_2 extendedConfig, M.Z0_2 cameraDefaultConfig);
}
