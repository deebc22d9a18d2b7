// Stand-in for CameraX camera-pipe's camera thread executor (a lock-guarded delegate).
package camera;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class CameraThreadExecutor implements Executor {
    public final Object lock = new Object();
    public final ExecutorService delegate;

    public CameraThreadExecutor(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
