// Stand-in for kotlin.jdk7.AutoCloseableKt (closeFinally), which R8 placed in this class.
package android.support.v4.media.session;

public final class a_2 {
    private a_2() {
    }

    public static void c(AutoCloseable closeable, Throwable cause) {
        kotlin.jdk7.AutoCloseableKt.closeFinally(closeable, cause);
    }
}
