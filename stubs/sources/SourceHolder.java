// Stand-in for a media3 holder whose player keeps a looper-bound state-listener queue (IntTaskRunnable kind 6; library class not identified).
package sources;

import java.util.ArrayDeque;

public class SourceHolder {
    public Source source;

    public static final class Source {
        public Player player;
    }

    public static final class Player {
        public StateListeners listeners;
    }

    public static final class StateListeners {
        public Object handler;
        public int pendingUpdates;
        public Object currentValue;
        public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

        public void enqueue(Runnable task) {
            queue.add(task);
        }

        public void setValue(int value) {
            currentValue = value;
        }
    }
}
