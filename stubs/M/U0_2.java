// Stand-in for CameraX androidx.camera.core.impl.TagBundle, under the name the code uses.
package M;

public abstract class U0_2 {
}
