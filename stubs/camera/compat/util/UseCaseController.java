// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.core.WakeLock, as the camera fragments name
// it: a reference count that runs its callback once the last holder releases it.
package camera.compat.util;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public class UseCaseController {
    public final Object lock = new Object();
    public boolean closed;
    public int refCount;
    public Object job;
    private final CoroutineScope scope;
    private final Function0<?> callback;

    public UseCaseController(CoroutineScope scope, Function0<?> callback) {
        this.scope = scope;
        this.callback = callback;
    }

    /** Drops one hold; the last one closes the controller and runs the callback. */
    public void release() {
        boolean last;
        synchronized (lock) {
            if (closed) {
                return;
            }
            refCount = Math.max(0, refCount - 1);
            last = refCount == 0;
            closed = last;
        }
        if (last) {
            callback.invoke();
        }
    }
}
