/*
 * A suspend predicate over CameraState values. invoke builds a fresh instance through create that
 * holds the value, then runs invokeSuspend with Unit, which returns a Boolean. invokeSuspend never
 * suspends, so invoke returns that Boolean directly.
 */
package app.camera;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ActiveStateCheckLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object state;

    public ActiveStateCheckLambda(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CameraState cameraResult = (CameraState) obj;
        ActiveStateCheckLambda lambda = (ActiveStateCheckLambda) create(cameraResult, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        return lambda.invokeSuspend(unit);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ActiveStateCheckLambda lambda = new ActiveStateCheckLambda(2, continuation);
        // Each call gets its own instance, so the value judged is always the one passed to invoke,
        // and the receiver's state is left alone.
        lambda.state = obj;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown here; invoke always passes Unit, so that path is not
        // taken from invoke.
        ResultKt.throwOnFailure(obj);
        CameraState cameraResult = (CameraState) state;
        // True only for CameraStateClosing or CameraStateClosed. Null and every other CameraState give false.
        return (cameraResult instanceof CameraStateClosing) || (cameraResult instanceof CameraStateClosed);
    }
}
