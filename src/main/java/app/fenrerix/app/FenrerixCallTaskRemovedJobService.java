package app.fenrerix.app;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

import app.fenrerix.nativecall.JobExecution;
import app.fenrerix.nativecall.TaskRunnable;

public final class FenrerixCallTaskRemovedJobService extends JobService {
    public static final int NONE;
    public static final int flags = 0;
    public final ConcurrentHashMap pendingJobs = new ConcurrentHashMap<>();

    static {
        NONE = 0;
    }

    @Override
    public final boolean onStartJob(JobParameters parameters) {
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        JobExecution jobExecution = new JobExecution(parameters);
        Integer jobId = parameters.getJobId();
        JobExecution previous = (JobExecution) pendingJobs.put(jobId, jobExecution);
        if (previous != null) {
            AtomicBoolean cancelled = previous.cancelled;
            if (cancelled != null) {
                cancelled.set(true);
            }
        }
        new Thread(new TaskRunnable(this, jobExecution, parameters, 1)).start();
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters parameters) {
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        Integer jobId = parameters.getJobId();
        ConcurrentHashMap pendingJobs = this.pendingJobs;
        JobExecution jobExecution = (JobExecution) pendingJobs.get(jobId);
        if ((jobExecution != null ? jobExecution.parameters : null) == parameters) {
            jobExecution.cancelled.set(true);
            pendingJobs.remove(Integer.valueOf(parameters.getJobId()), jobExecution);
        }
        return true;
    }
}
