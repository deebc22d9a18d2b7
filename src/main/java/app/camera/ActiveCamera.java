package app.camera;

import camera.compat.util.UseCaseController;
import camera.compat.util.UseCaseLease;
import androidx.camera.camera2.pipe.compat.AndroidCameraState;
import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlow;

public final class ActiveCamera {

    public final AndroidCameraState cameraState;

    public CameraSession session;

    public final Set allowedCameras;

    public final UseCaseController useCaseController;

    public ActiveCamera(
                        AndroidCameraState cameraState,
                        Set allowedCameras,
                        CoroutineScope scope,
                        UploadResponse disposeCallback) {
        this.cameraState = cameraState;
        this.allowedCameras = allowedCameras;
        // When the controller disposes, case 0 of CameraDispatchTask passes this to
        // disposeCallback.releaseCamera.
        useCaseController = new UseCaseController(scope, new CameraDispatchTask(0, disposeCallback, this));
        // Launched last, after every field is set, because the lambda receives this.
        t5.A_2.r(scope, null, null, new ActiveCameraStartLambda(this, null), 3);
    }

    public final UseCaseLease acquire() {
        UseCaseController controller = useCaseController;
        // Under the lock, a closed controller yields null. The lease that raises the count from 0
        // to 1 calls b on any pending job and clears it.
        synchronized (controller.lock) {
            if (controller.closed) {
                return null;
            }
            controller.refCount++;
            if (controller.refCount == 1) {
                t5.l0_2 job = (t5.s0_2) controller.job;
                if (job != null) {
                    job.b(null);
                }
                controller.job = null;
            }
        }
        return new UseCaseLease(controller);
    }

    /**
     * Returns COROUTINE_SUSPENDED while waiting, otherwise Unit.
     */
    public final Object waitForIdle(ContinuationImpl continuation) {
        Object result = w5.J_2.i(cameraState.state, new StateMatchLambda(2, null), continuation);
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
        // newSession must be non-null. The previous session is closed before the new one is wired
        // up.
        Unit unit = Unit.INSTANCE;
        CameraSession cameraSession = session;
        session = newSession;
        if (cameraSession != null) {
            cameraSession.close(null);
        }
        StateFlow state = cameraState.state;
        CameraSession session2 = newSession;
        synchronized (session2.lock) {
            // If the new session is already closed, the lease is released at once, since nothing
            // would hold it.
            if (session2.closed) {
                activeCameraLease.release();
            } else {
                session2.job = t5.A_2.r(session2.scope, null, null, new CameraOpenLambda(state, session2, null), 3);
                session2.lease = activeCameraLease;
            }
        }
        return unit;
    }

    @Override
    public final String toString() {
        int i;
        StringBuilder sb = new StringBuilder("ActiveCamera(cameraId=");
        sb.append(z.o_2.b(cameraState.cameraId));
        sb.append(")@");
        i = hashCode();
        P.r_2.x(16);
        // The hash code is shown in lowercase hex, so 255 becomes "ff".
        String num = Integer.toString(i, 16);
        sb.append(num);
        return sb.toString();
    }
}
