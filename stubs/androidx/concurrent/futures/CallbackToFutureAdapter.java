// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter: only its Completer (set, setCancelled, setException).
package androidx.concurrent.futures;

public final class CallbackToFutureAdapter {
    public abstract static class Completer {
        public abstract boolean set(Object value);

        public abstract boolean setCancelled();

        public abstract boolean setException(Throwable exception);
    }
}
