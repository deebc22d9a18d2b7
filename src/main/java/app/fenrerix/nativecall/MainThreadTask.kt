package app.fenrerix.nativecall

import app.fenrerix.app.MainActivity

/**
 * Sets one of the activity's runtime flags on the main thread and reports the new snapshot to Dart
 * with the flag's name as the reason, as the lifecycle callbacks do.
 */
class MainThreadTask(
    private val activity: MainActivity,
    private val name: String,
    private val enabled: Boolean,
) {
    fun execute() {
        val snapshot = when (name) {
            "activity_resumed" -> NativeCallHelper.setActivityResumed(activity, enabled)
            "activity_visible" -> NativeCallHelper.setActivityVisible(activity, enabled)
            else -> NativeCallHelper.setProcessForeground(activity, enabled)
        }
        activity.sendLifecycleEvent(name, snapshot)
    }
}
