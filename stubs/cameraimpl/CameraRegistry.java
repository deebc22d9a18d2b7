// Stand-in for CameraX's androidx.camera.core.impl.CameraRepository (its cameras and deinit completer).
package cameraimpl;

import futures.Completer;
import java.util.HashSet;
import java.util.Set;

public class CameraRegistry {
    public final Object lock = new Object();
    public final Set<Object> cameras = new HashSet<>();
    public Completer releaseCompleter;
    public Object releaseFuture;
}
