// Stand-in for CameraX camera-pipe's camera-presence monitor (stopped flag, tracker, source, lazy session).
package presence;

import java.util.concurrent.atomic.AtomicBoolean;

public class PresenceMonitor {
    public final Object stopped = new AtomicBoolean(false);
    public Object tracker = new tracking.PresenceTracker();
    public Object source = new pipe.PipePresenceSource();
    public Object sessionLazy;
}
