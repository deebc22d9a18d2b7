// Stand-in for androidx.core's androidx.core.util.Preconditions.checkState (this code passes the message first).
package preconditions;

public final class Checks {
    private Checks() {
    }

    public static void checkState(String message, boolean expression) {
        if (!expression) throw new IllegalStateException(message);
    }
}
