// Stand-in for CameraX androidx.camera.core.impl.UseCaseConfig, under the name the code calls.
package M;

public interface Z0_2 {
}
