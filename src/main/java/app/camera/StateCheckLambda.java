/*
 * A suspend predicate that tells whether a CameraState is anything other than a
 * CameraStateUnknown. invoke creates a fresh instance through create that holds the value, then
 * runs invokeSuspend with Unit. It returns that Boolean directly, since nothing suspends.
 */
package app.camera;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class StateCheckLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object state;

    public StateCheckLambda(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CameraState cameraResult = (CameraState) obj;
        StateCheckLambda lambda = (StateCheckLambda) create(cameraResult, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        return lambda.invokeSuspend(unit);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StateCheckLambda lambda = new StateCheckLambda(2, continuation);
        // Each call gets its own instance, so the value judged is always the one passed to invoke,
        // never an earlier one.
        lambda.state = obj;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before the check.
        ResultKt.throwOnFailure(obj);
        // True for every result except CameraStateUnknown, null included.
        return !((CameraState) state instanceof CameraStateUnknown);
    }
}
