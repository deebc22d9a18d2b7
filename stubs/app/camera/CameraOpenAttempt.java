// Stand-in for a CameraX camera2-pipe camera-open attempt: waiters block on its latch until it is closed.
package app.camera;

import java.util.concurrent.CountDownLatch;

public class CameraOpenAttempt implements AutoCloseable {
    public final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void close() {
        latch.countDown();
    }
}
