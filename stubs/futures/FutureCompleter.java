// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (complete/fail = set/setException; same class as futures.Completer).
package futures;

public class FutureCompleter extends Completer {
    public boolean complete(Object value) {
        return set(value);
    }

    public boolean fail(Throwable t) {
        return setException(t);
    }
}
