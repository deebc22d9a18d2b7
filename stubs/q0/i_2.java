// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter.Completer: a = set, b = setCancelled, c = setException.
package q0;

public abstract class i_2 {
    public abstract boolean a(Object value);

    public abstract boolean b();

    public abstract boolean c(Throwable exception);
}
