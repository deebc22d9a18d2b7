// Stand-in for CameraX's SessionConfig.Builder capture-callback lists (TaskRunnable id 16).
package cameracore;

import java.util.ArrayList;
import java.util.List;

public class SurfaceUpdateRegistry {
    public final ListenerStore listenerStore = new ListenerStore();
    public final List<Object> pending = new ArrayList<>();

    public static final class ListenerStore {
        public final ArrayList<Object> items = new ArrayList<>();
    }
}
