// Stand-in for kotlinx.coroutines.JobSupport (the Job that launch returns), under the name the code calls.
package t5;

import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;

public class s0_2 implements l0_2 {
    public final Job job;

    public s0_2(Job job) {
        this.job = job;
    }

    @Override
    public void t(CancellationException cause) {
        job.cancel(cause);
    }
}
