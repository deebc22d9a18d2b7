// Stand-in for a renderer event queue (TaskRunnable else branch; library class not identified).
package renderer;

import java.util.ArrayList;
import java.util.List;

public class EventQueue {
    public final List<Object> events = new ArrayList<>();

    public void post(Object event) {
        events.add(event);
    }
}
