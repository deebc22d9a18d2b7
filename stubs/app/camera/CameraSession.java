// Stand-in for CameraX camera2-pipe's compat.VirtualCameraState, as the camera fragments name it: the state a
// camera graph sees, connected to one ActiveCamera while its lease is held.
package app.camera;

import camera.compat.util.UseCaseLease;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public class CameraSession {
    public final Object lock = new Object();
    public final CoroutineScope scope;
    public boolean closed;
    /** The job following the camera state (a kotlinx.coroutines.Job). */
    public Object job;
    public UseCaseLease lease;
    /** The last camera state seen. */
    public volatile Object state;

    public CameraSession(CoroutineScope scope) {
        this.scope = scope;
    }

    /** Disconnects: stops following the camera state and gives the lease back. */
    public void close(Throwable cause) {
        Object closedJob;
        UseCaseLease closedLease;
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            closedJob = job;
            closedLease = lease;
            job = null;
            lease = null;
        }
        if (closedJob instanceof Job) {
            ((Job) closedJob).cancel((java.util.concurrent.CancellationException) null);
        }
        if (closedLease != null) {
            closedLease.release();
        }
    }
}
