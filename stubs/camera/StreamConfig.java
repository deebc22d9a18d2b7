// Stand-in for CameraX's androidx.camera.core.impl.StreamUseCase (defaultOption = DEFAULT).
package camera;

public enum StreamConfig {
    DEFAULT;

    public static final StreamConfig defaultOption = DEFAULT;
}
