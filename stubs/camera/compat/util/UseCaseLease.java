// Stand-in for the token of CameraX camera2-pipe's core.WakeLock, as the camera fragments name it: one hold on a
// UseCaseController, released at most once.
package camera.compat.util;

import java.util.concurrent.atomic.AtomicBoolean;

public class UseCaseLease {
    private final UseCaseController controller;
    private final AtomicBoolean released = new AtomicBoolean();

    public UseCaseLease(UseCaseController controller) {
        this.controller = controller;
    }

    public boolean release() {
        if (released.compareAndSet(false, true)) {
            controller.release();
            return true;
        }
        return false;
    }
}
