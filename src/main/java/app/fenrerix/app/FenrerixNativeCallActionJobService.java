/*
 * Starts a DispatchRunnable of kind 4 on a new thread and returns true, so the job counts as still
 * running; onStopJob returning true asks the scheduler to reschedule it.
 */
package app.fenrerix.app;

import app.fenrerix.nativecall.DispatchRunnable;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class FenrerixNativeCallActionJobService extends JobService {

  public static final int jobId;

  @Override
  public final boolean onStartJob(JobParameters parameters) {
    (new Thread(new DispatchRunnable(4, this, parameters))).start();
    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters parameters) {
    return true;
  }

  static {
    jobId = 0;
  }
}
