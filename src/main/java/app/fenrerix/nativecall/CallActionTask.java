/*
 * A Runnable whose integer task picks one job for a context. Kinds 0 to 4 all run
 * CallActionDispatcher.dispatchPendingActions, 5 drains the task-removed queue, and 6 hands kind 7
 * to a background executor. Kind 7, like any other unlisted value, writes the app profile through
 * ProfileInstaller.
 */
package app.fenrerix.nativecall;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CallActionTask implements Runnable {
    public final Context context;
    public final int task;

    public CallActionTask(Context context, int task) {
        this.task = task;
        this.context = context;
    }

    @Override
    public final void run() {
        int task = this.task;
        Context context = this.context;
        switch (task) {
            case 0:
                CallActionDispatcher.dispatchPendingActions(context);
                return;
            case 1:
                CallActionDispatcher.dispatchPendingActions(context);
                return;
            case 2:
                CallActionDispatcher.dispatchPendingActions(context);
                return;
            case 3:
                CallActionDispatcher.dispatchPendingActions(context);
                return;
            case 4:
                CallActionDispatcher.dispatchPendingActions(context);
                return;
            case 5:
                // Only a RETRY result schedules the task-removed job again; any other result ends
                // the work.
                CompletionAction drainResult = NativeCallHelper.drainTaskRemovedQueue(context);
                if (drainResult == CompletionAction.RETRY) {
                    NativeCallHelper.scheduleTaskRemovedJob(context);
                }
                return;
            case 6:
                // Runs task 7 on a single background thread.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new CallActionTask(context, 7));
                return;
            default:
                ProfileInstaller.writeProfile(context, new j2.b_2(0), ProfileInstaller.EMPTY_DIAGNOSTICS, false);
                return;
        }
    }
}
