/*
 * Ties one camera's AndroidCameraState to a UseCaseController whose leases keep the camera in use,
 * and hands each new CameraSession a lease. The constructor gives the controller a case 0
 * CameraDispatchTask, so whenever the controller runs that task it passes this instance to
 * VirtualCameraManager.releaseCamera. The constructor also launches ActiveCameraStartLambda on the
 * given scope. acquire reads and writes the controller's lock, closed flag, reference count and
 * job directly. setSession does the same with the new session's lock, closed flag, job and lease.
 */
package app.camera;

import camera.compat.util.UseCaseController;
import camera.compat.util.UseCaseLease;
import androidx.camera.camera2.pipe.CameraId;
import androidx.camera.camera2.pipe.compat.AndroidCameraState;
import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlow;

public final class ActiveCamera {

    public final AndroidCameraState cameraState;

    /**
     * Replaced by setSession, which closes the previous value before wiring the new one; null
     * until the first setSession call.
     */
    public CameraSession session;

    public final Set allowedCameras;

    public final UseCaseController useCaseController;

    public ActiveCamera(
                        AndroidCameraState cameraState,
                        Set allowedCameras,
                        CoroutineScope scope,
                        VirtualCameraManager disposeCallback) {
        this.cameraState = cameraState;
        this.allowedCameras = allowedCameras;
        // The dispose task holds both the callback and this instance, so running it calls
        // disposeCallback.releaseCamera(this).
        useCaseController = new UseCaseController(scope, new CameraDispatchTask(0, disposeCallback, this));
        // Launched with default start after all final fields are assigned, so the lambda may run
        // after the constructor has returned but never sees them unset.
        kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ActiveCameraStartLambda(this, null));
    }

    public final UseCaseLease acquire() {
        UseCaseController controller = useCaseController;
        // Under the lock, a closed controller yields null. The lease that raises the count from 0
        // to 1 cancels any pending job and clears it.
        synchronized (controller.lock) {
            if (controller.closed) {
                return null;
            }
            controller.refCount++;
            if (controller.refCount == 1) {
                kotlinx.coroutines.Job job = (kotlinx.coroutines.Job) controller.job;
                if (job != null) {
                    job.cancel((java.util.concurrent.CancellationException) null);
                }
                controller.job = null;
            }
        }
        // Each successful call returns a new UseCaseLease on the same controller; null comes only
        // from a closed controller. Example: with two leases out, a third call raises refCount
        // from 2 to 3 and touches no job.
        return new UseCaseLease(controller);
    }

    /**
     * Suspends until the first value of cameraState.state that StateMatchLambda accepts. If first
     * suspends, the COROUTINE_SUSPENDED marker is passed back so the caller is resumed later; any
     * completed result is replaced by Unit.
     */
    public final Object waitForIdle(ContinuationImpl continuation) {
        Object result = kotlinx.coroutines.flow.FlowKt.first(cameraState.state, new StateMatchLambda(2, null), continuation);
        Unit unit = Unit.INSTANCE;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        if (result != coroutineSingletons) {
            result = unit;
        }
        if (result == coroutineSingletons) {
            return result;
        }
        return unit;
    }

    public final void release() {
        // The controller is released before the camera state is closed.
        useCaseController.release();
        cameraState.close();
    }

    // 设置 CameraSession
    public final Unit setSession(CameraSession newSession, UseCaseLease activeCameraLease) {
        Unit unit = Unit.INSTANCE;
        // The previous session, if any, is swapped out and closed with a null argument before the
        // new session is set up.
        CameraSession cameraSession = session;
        session = newSession;
        if (cameraSession != null) {
            cameraSession.close(null);
        }
        StateFlow state = cameraState.state;
        CameraSession session2 = newSession;
        // Under the new session's lock: a session that is already closed hands the lease back at
        // once. Otherwise CameraOpenLambda is launched on the session's scope with the camera
        // state flow, and the session keeps both the job and the lease.
        synchronized (session2.lock) {
            if (session2.closed) {
                activeCameraLease.release();
            } else {
                session2.job = kotlinx.coroutines.BuildersKt.launch(session2.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new CameraOpenLambda(state, session2, null));
                session2.lease = activeCameraLease;
            }
        }
        return unit;
    }

    @Override
    public final String toString() {
        int i;
        // Builds text such as ActiveCamera(cameraId=...)@1a2b for a hashCode of 6699. The hash is
        // printed in lowercase base 16 without padding, and a negative hash gets a leading minus
        // sign.
        StringBuilder sb = new StringBuilder("ActiveCamera(cameraId=");
        sb.append(CameraId.b(cameraState.cameraId));
        sb.append(")@");
        i = hashCode();
        kotlin.text.CharsKt.checkRadix(16);
        String num = Integer.toString(i, 16);
        sb.append(num);
        return sb.toString();
    }
}
