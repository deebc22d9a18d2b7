// Stand-in for kotlinx.coroutines.Job (cancel only).
package jobs;

public interface CancellableTask {
    void cancel(java.util.concurrent.CancellationException cause);
}
