// Stand-in for a media3 queued state-update task (an R8-merged lambda class; IntTaskRunnable kind 6).
package handlers;

public class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
    }
}
