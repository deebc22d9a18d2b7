/*
 * Starts a DispatchRunnable of kind 6 on a new thread and returns true; onStopJob returns false,
 * so a stopped run is not rescheduled.
 */
package app.fenrerix.app;

import app.fenrerix.nativecall.DispatchRunnable;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class FenrerixNativeCallTimeoutBackupJobService extends JobService {

  public static final int jobId;

  @Override
  public final boolean onStartJob(JobParameters parameters) {
    (new Thread(new DispatchRunnable(6, this, parameters))).start();
    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters parameters) {
    return false;
  }

  static {
    jobId = 0;
  }
}
