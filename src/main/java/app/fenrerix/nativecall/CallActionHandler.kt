package app.fenrerix.nativecall

import android.content.Context

/** The native call channel's name for the durable call-action claim in NativeCallActionKt. */
object CallActionHandler {
    fun handleAction(context: Context, callEventId: String, action: String): ClaimOutcome =
        NativeCallActionKt.handleAction(context, callEventId, action)
}
