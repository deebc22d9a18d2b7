// Stand-in for CameraX camera-pipe's camera-presence tracker.
package tracking;

import java.util.ArrayList;
import java.util.List;

public class PresenceTracker {
    public volatile boolean active = true;
    public final Object lock = new Object();
    public Object current;
    public int count;
    public final List<Object> entries = new ArrayList<>();
}
