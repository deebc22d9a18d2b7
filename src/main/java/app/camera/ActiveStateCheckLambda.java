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
        CameraResult cameraResult = (CameraResult) obj;
        // Each call builds a fresh instance that carries the argument in state.
        ActiveStateCheckLambda lambda = (ActiveStateCheckLambda) create(cameraResult, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        return lambda.invokeSuspend(unit);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ActiveStateCheckLambda lambda = new ActiveStateCheckLambda(2, continuation);
        lambda.state = obj;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CameraResult cameraResult = (CameraResult) state;
        // True only for ReasonCode or Outcome. Null and every other CameraResult give false.
        return (cameraResult instanceof ReasonCode) || (cameraResult instanceof Outcome);
    }
}
