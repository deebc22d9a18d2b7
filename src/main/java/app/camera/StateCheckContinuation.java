package app.camera;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class StateCheckContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object result;

    public StateCheckContinuation(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((StateCheckContinuation) create((CameraState) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        // A fresh instance per call keeps each captured result separate between invocations.
        StateCheckContinuation stateCheckContinuation = new StateCheckContinuation(2, continuation);
        stateCheckContinuation.result = obj;
        return stateCheckContinuation;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        // True for every result except CameraStateUnknown.INSTANCE, so only cancellation makes the
        // check fail.
        return !Intrinsics.areEqual((CameraState) this.result, CameraStateUnknown.INSTANCE);
    }
}
