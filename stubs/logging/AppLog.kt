// Stand-in for the log helper of the SDK that CallRequest.kt's getVersion comes from, handing on to android.util.Log.
package logging

import android.util.Log

object AppLog {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
