package app.fenrerix.nativecall

/**
 * The incoming-call ring is the call notification's own insistent sound; the app plays no ringtone
 * of its own, so there is no player to stop here. The sound ends with the notification.
 */
object RingtoneHelper {
    @JvmStatic
    fun stopRingtone(callId: String) {
        // Nothing plays for callId outside its notification.
        synchronized(this) {}
    }
}

/** MainActivity silences the ring under this name. */
fun NativeCallHelper.stopRingtone(callId: String) = RingtoneHelper.stopRingtone(callId)
