// Stand-in for CameraX camera-pipe integration's CameraXRuntime: presence monitor, handler thread and executor shut down by DispatchRunnable case 10.
package camera;

import android.os.HandlerThread;
import java.util.concurrent.Executor;
import presence.PresenceMonitor;

public class CameraRuntime {
    public final PresenceMonitor presenceMonitor = new PresenceMonitor();
    public HandlerThread handlerThread;
    public Executor executor;
}
