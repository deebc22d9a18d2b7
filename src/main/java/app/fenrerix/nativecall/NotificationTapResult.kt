package app.fenrerix.nativecall

import app.fenrerix.app.MainActivity
import io.flutter.plugin.common.MethodChannel

/**
 * Dart's reply to a `notificationTap` for one stored native action. Once Dart has taken the tap it
 * stays pending until `releaseLaunchNotification` names it, as a tap handed out by
 * `getLaunchNotification` does. If Dart could not take it, the pending id is cleared and the action
 * stays queued for a later `getLaunchNotification`.
 */
class NotificationTapResult(
    private val activity: MainActivity,
    private val actionId: String,
) : MethodChannel.Result {
    override fun success(result: Any?) {
        if (activity.pendingNotificationActionId == actionId) {
            activity.notificationTapSent = true
        }
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        AutoInitTask(activity, actionId, false).invoke()
    }

    override fun notImplemented() {
        AutoInitTask(activity, actionId, false).invoke()
    }
}
