/*
 * Pairs one job's parameters with a cancellation flag that starts false and can be set from any
 * thread through the shared AtomicBoolean. Equality and hashing use both fields. AtomicBoolean
 * keeps Object's identity equals, so two executions are equal only when they hold the very same
 * flag object as well as equal parameters.
 */
package app.fenrerix.nativecall;

import android.app.job.JobParameters;

import java.util.concurrent.atomic.AtomicBoolean;

/** The parameters of one running job and its cancellation flag. */
public final class JobExecution {
    public final JobParameters parameters;
    public final AtomicBoolean cancelled;

    public JobExecution(JobParameters parameters) {
        AtomicBoolean cancelled = new AtomicBoolean(false);
        this.parameters = parameters;
        this.cancelled = cancelled;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof JobExecution)) return false;
        JobExecution that = (JobExecution) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.parameters, that.parameters)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.cancelled, that.cancelled)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = parameters.hashCode();
        result = result * 31 + cancelled.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "JobExecution(parameters=" + parameters + ", cancelled=" + cancelled + ")";
    }
}
