package app.camera;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import d5.SuspendLambda;
import kotlin.jvm.functions.Function2;
import l5.Intrinsics;

public final class StateCheckContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object result;

    public StateCheckContinuation(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((StateCheckContinuation) i((Continuation) obj2, (CameraResult) obj)).k(Unit.INSTANCE);
    }

    @Override // d5.SuspendLambda
    public final Continuation i(Continuation continuation, Object obj) {
        // A fresh instance per call keeps each captured result separate between invocations.
        StateCheckContinuation stateCheckContinuation = new StateCheckContinuation(2, continuation);
        stateCheckContinuation.result = obj;
        return stateCheckContinuation;
    }

    @Override // d5.SuspendLambda
    public final Object k(Object obj) {
        Q.g_2.B(obj);
        // True for every result except CancelledMarker.INSTANCE, so only cancellation makes the
        // check fail.
        return !Intrinsics.a((CameraResult) this.result, CancelledMarker.INSTANCE);
    }
}
