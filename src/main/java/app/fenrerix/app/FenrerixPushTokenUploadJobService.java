/*
 * Runs push token upload work for the providers "huawei" and "fcm" on a new thread through
 * DispatchTask. pendingJobs holds one JobExecution per job id. When a job id starts again, the
 * earlier execution's cancelled flag is set. onStopJob cancels and removes an entry only when it
 * belongs to the parameters being stopped.
 */
package app.fenrerix.app;

import app.fenrerix.nativecall.DispatchTask;
import app.fenrerix.nativecall.JobExecution;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.text.StringsKt;

public final class FenrerixPushTokenUploadJobService extends JobService {

  public static final int jobId;

  /**
   * Keys are job ids, boxed to Integer, and values are the JobExecution of the newest start for
   * that id.
   */
  public final ConcurrentHashMap pendingJobs = new ConcurrentHashMap();

  @Override
  public final boolean onStartJob(JobParameters parameters) {
    String provider = parameters.getExtras().getString("provider");
    String trimmed;
    String normalized;
    if (provider != null) {
      trimmed = StringsKt.trim(provider).toString();
      if (trimmed != null) {
        // Trimmed and lowercased with the root locale, so " HUAWEI " becomes "huawei".
        normalized = trimmed.toLowerCase(Locale.ROOT);
      } else {
        normalized = null;
      }
    } else {
      normalized = null;
    }

    if (normalized == null) {
      // A missing provider becomes "" and, like any provider other than the two above, returns
      // false, so the job is reported as finished with no work started.
      normalized = "";
    } else if (normalized.equals("huawei") || normalized.equals("fcm")) {
      JobExecution pending = new JobExecution(parameters);
      // put returns the execution that this start replaces, and that older run is cancelled
      // through its flag.
      JobExecution previous = (JobExecution) this.pendingJobs.put(parameters.getJobId(), pending);
      if (previous != null) {
        AtomicBoolean cancelled = previous.cancelled;
        if (cancelled != null) {
          cancelled.set(true);
        }
      }

      (new Thread(new DispatchTask(this, normalized, pending, parameters, 5))).start();
      return true;
    }

    return false;
  }

  @Override
  public final boolean onStopJob(JobParameters parameters) {
    JobExecution pending = (JobExecution) this.pendingJobs.get(parameters.getJobId());
    // Reference comparison skips a stop for a run that a newer start has replaced; remove(key,
    // value) deletes the entry only while it still maps to this execution.
    if ((pending != null ? pending.parameters : null) == parameters) {
      pending.cancelled.set(true);
      this.pendingJobs.remove(Integer.valueOf(parameters.getJobId()), pending);
    }

    return true;
  }

  static {
    jobId = 0;
  }
}
