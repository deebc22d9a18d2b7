// Stand-in for CameraX camera2-pipe's `{ it is CameraStateClosed }` predicate of ActiveCamera.awaitClosed, as the
// camera fragments name it.
package app.camera;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class StateMatchLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    private Object state;

    public StateMatchLambda(int arity, Continuation<Object> continuation) {
        super(arity, continuation);
    }

    @Override
    public Object invoke(Object state, Object continuation) {
        return ((StateMatchLambda) create(state, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Continuation create(Object value, Continuation completion) {
        StateMatchLambda lambda = new StateMatchLambda(2, completion);
        lambda.state = value;
        return lambda;
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return state instanceof CameraStateClosed;
    }
}
