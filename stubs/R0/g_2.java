// Stand-in for kotlin.io.CloseableKt (closeFinally), under the name the code calls.
package R0;

import java.io.Closeable;

public final class g_2 {
    private g_2() {
    }

    public static void e(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
