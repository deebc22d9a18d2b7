// Stand-in for CameraX's androidx.camera.core.impl.SurfaceConfig.ConfigType.
package camera;

public enum StreamType {
    PRIV,
    YUV,
    JPEG
}
