/*
 * Keeps the state of CameraOpenHandler.open between resumptions. The fields hold open's locals
 * across suspension points. invokeSuspend stores the resume value, sets the sign bit of label
 * while keeping its other bits, and re-enters open with null arguments and this object as the
 * continuation.
 */
package app.camera;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * CameraOpenHandler 挂起续体
 */
public final class CameraOpenHandlerContinuation extends ContinuationImpl {

    public final CameraOpenHandler owner;

    public CaptureSession session;

    public Object result;

    public int label;

    public String cameraId;

    public AndroidCameraDevice cameraDevice;

    public kotlin.jvm.internal.Ref.BooleanRef startedRef;

    public kotlin.jvm.functions.Function1 sessionCallback;

    public long timeoutMillis;

    public AutoCloseable resource;

    public CameraOpenHandlerContinuation(CameraOpenHandler cameraOpenHandler, ContinuationImpl continuation) {
        super(continuation);
        owner = cameraOpenHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.open(null, null, null, this);
    }
}
