package app.camera;

import android.util.Log;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import androidx.camera.camera2.pipe.CameraError;

public final class CameraOpenContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final int kind;
    public final Object captured;

    public CameraOpenContinuation(Object obj, Continuation continuation, int i) {
        super(1, continuation);
        this.kind = i;
        this.captured = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 returns whatever invokeSuspend produces. Kind 1 below always returns Unit.
                return new CameraOpenContinuation((kotlin.jvm.internal.Ref.ObjectRef) this.captured, (Continuation) obj, 0).invokeSuspend(Unit.INSTANCE);
            default:
                Continuation continuation = (Continuation) obj;
                CameraOpenAttempt audioFocusRequestBuilder = (CameraOpenAttempt) this.captured;
                CameraOpenContinuation cameraOpenContinuation = new CameraOpenContinuation(audioFocusRequestBuilder, continuation, 1);
                Unit unit = Unit.INSTANCE;
                cameraOpenContinuation.invokeSuspend(unit);
                return unit;
        }
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.ResultKt.throwOnFailure(obj);
                // Clears the captured holder's field before reporting the open as failed with
                // error 13.
                Log.d("CXCP", "tryOpenCamera: Camera open cancelled");
                ((kotlin.jvm.internal.Ref.ObjectRef) this.captured).element = null;
                return new CameraOpenResult(null, new CameraError(13), 1);
            default:
                kotlin.ResultKt.throwOnFailure(obj);
                try {
                    ((CameraOpenAttempt) this.captured).latch.await();
                } catch (Throwable th) {
                    throw rethrow(th);
                }
                return Unit.INSTANCE;
        }
    }

    // Rethrows the given throwable unchanged without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so a checked exception escapes without being
        // declared. The RuntimeException return type lets callers write "throw rethrow(th)".
        throw (T) thrown;
    }
}
