// Stand-in for CameraX's androidx.camera.core.impl.Quirks (an empty quirk list here).
package quirks;

public class Registry {
}
