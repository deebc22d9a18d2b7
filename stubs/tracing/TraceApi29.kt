// Stand-in for androidx.tracing's TraceApi29Impl, as CallRequest.kt calls it, handing on to android.os.Trace.
package tracing

import android.os.Trace

object TraceApi29 {
    @JvmStatic
    fun isEnabled(): Boolean = Trace.isEnabled()
}
