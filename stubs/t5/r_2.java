// Stand-in for kotlinx.coroutines.JobSupport: c0 = completeExceptionally, P = complete.
package t5;

public abstract class r_2 {
    public abstract boolean c0(Throwable exception);

    public abstract boolean P(Object value);
}
