// Stand-in for kotlinx.coroutines.Job: t = cancel(CancellationException) (b is the same call).
package t5;

import java.util.concurrent.CancellationException;

public interface l0_2 {
    void t(CancellationException cause);

    /** The same cancel, under the name ActiveCamera calls it. */
    default void b(CancellationException cause) {
        t(cause);
    }
}
