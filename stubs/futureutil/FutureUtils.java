// Stand-in for CameraX's androidx.camera.core.impl.utils.futures.Futures, handing on to Guava's Futures.
package futureutil;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import java.util.concurrent.Executor;
import listenable.PendingResult;

public final class FutureUtils {
    private FutureUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void addCallback(PendingResult future, Object callback, Executor executor) {
        if (callback instanceof FutureCallback) Futures.addCallback(future, (FutureCallback<Object>) callback, executor);
    }

    /** Guava's nonCancellationPropagating: cancelling the result does not cancel future. */
    public static PendingResult detached(PendingResult future) {
        ReadyFuture result = new ReadyFuture(0, null);
        result.setFuture(future);
        return result;
    }
}
