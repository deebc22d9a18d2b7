// Stand-in for kotlinx.coroutines.JobSupport, handing on to a kotlinx Job.
package jobs;

public class TaskSupport implements CancellableTask {
    public final kotlinx.coroutines.Job job;

    public TaskSupport(kotlinx.coroutines.Job job) {
        this.job = job;
    }

    @Override
    public void cancel(java.util.concurrent.CancellationException cause) {
        job.cancel(cause);
    }
}
