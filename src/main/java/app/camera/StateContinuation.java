/*
 * Carries CameraController.process across suspension: invokeSuspend saves the resume value in
 * result, sets label's sign bit and calls process again with this continuation.
 */
package app.camera;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * 状态机挂起续体
 */
public final class StateContinuation extends ContinuationImpl {

    public final CameraController owner;

    public int label;

    public Object result;

    public StateContinuation(CameraController controller, ContinuationImpl continuation) {
        super(continuation);
        owner = controller;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        result = o;
        label |= Integer.MIN_VALUE;
        return owner.process(this);
    }
}
