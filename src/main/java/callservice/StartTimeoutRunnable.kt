package callservice

import android.content.Intent
import app.fenrerix.app.FenrerixActiveCallForegroundService
import app.fenrerix.app.MainActivity
import app.fenrerix.nativecall.NativeCallHelper

/**
 * Fails a foreground-service start that has not reached the foreground in time: the pending start
 * for this request is settled with false, and the service state is reset and the service stopped,
 * as when starting it throws.
 */
class StartTimeoutRunnable(
    private val requestId: Long,
    private val activity: MainActivity,
) : Runnable {
    override fun run() {
        val pending = NativeCallHelper.takePendingStart(requestId) ?: return
        NativeCallHelper.finishPendingStart(pending, false)
        FenrerixActiveCallForegroundService.active = false
        FenrerixActiveCallForegroundService.videoCall = false
        FenrerixActiveCallForegroundService.directCallId = null
        activity.applicationContext.stopService(
            Intent(activity.applicationContext, FenrerixActiveCallForegroundService::class.java),
        )
    }
}
