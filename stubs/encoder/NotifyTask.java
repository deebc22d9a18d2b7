// Stand-in for CameraX StateObservable's observer update task (an R8-merged lambda class).
package encoder;

import cameracore.StateObserver;

public class NotifyTask implements Runnable {
    public final int kind;
    public final StateObserver observer;
    public final Object value;

    public NotifyTask(int kind, StateObserver observer, Object value) {
        this.kind = kind;
        this.observer = observer;
        this.value = value;
    }

    @Override
    public void run() {
        observer.onNewData(value);
    }
}
