/*
 * A suspend block that closes an optional CameraOpenAttempt and then an optional CameraSession,
 * skipping either one when null. create copies both references into a new instance bound to the
 * given continuation. invoke builds that copy and runs it with Unit. The session is closed with a
 * null argument, after the attempt.
 */
package app.camera;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * 关闭 [CameraOpenAttempt] 和 [CameraSession]（均可为空）
 */
public final class ReleaseLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final CameraOpenAttempt camera;
    public final CameraSession session;

    public ReleaseLambda(CameraOpenAttempt activeCamera, CameraSession cameraSession, Continuation continuation) {
        super(2, continuation);
        camera = activeCamera;
        session = cameraSession;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Unit unit = Unit.INSTANCE;
        ((ReleaseLambda) create(coroutineScope, (Continuation) obj2)).invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReleaseLambda(camera, session, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before anything is closed.
        ResultKt.throwOnFailure(obj);
        CameraOpenAttempt activeCamera = camera;
        if (activeCamera != null) {
            activeCamera.close();
        }
        CameraSession cameraSession = session;
        if (cameraSession != null) {
            cameraSession.close(null);
        }
        return Unit.INSTANCE;
    }
}
