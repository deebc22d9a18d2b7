// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer over Guava's AbstractFuture.
package futures;

import com.google.common.util.concurrent.AbstractFuture;

/**
 * Unlike androidx, lacks setCancelled and never fails an abandoned future.
 */
public class Completer {
    public final Future future = new Future();

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable t) {
        return future.fail(t);
    }

    public static final class Future extends AbstractFuture<Object> {
        boolean complete(Object value) {
            return set(value);
        }

        boolean fail(Throwable t) {
            return setException(t);
        }
    }
}
