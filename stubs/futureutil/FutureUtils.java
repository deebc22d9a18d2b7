// Stand-in for CameraX's androidx.camera.core.impl.utils.futures.Futures, handing on to Guava's Futures.
package futureutil;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;

public final class FutureUtils {
    private FutureUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void addCallback(ListenableFuture<Object> future, Object callback, Executor executor) {
        if (callback instanceof FutureCallback) Futures.addCallback(future, (FutureCallback<Object>) callback, executor);
    }

    /** Guava's nonCancellationPropagating: cancelling the result does not cancel future. */
    public static ListenableFuture<Object> detached(ListenableFuture<Object> future) {
        ReadyFuture result = new ReadyFuture(0, null);
        result.setFuture(future);
        return result;
    }
}
