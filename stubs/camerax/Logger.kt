// Stand-in for CameraX's androidx.camera.core.Logger under the names CallRequest.kt calls, handing on to android.util.Log.
package camerax

import android.util.Log

object Logger {
    private const val MAX_TAG_LENGTH = 23

    /** The tag cut to the 23 characters android.util.Log accepts on older releases. */
    @JvmStatic
    fun tagFor(tag: String): String = if (tag.length <= MAX_TAG_LENGTH) tag else tag.substring(0, MAX_TAG_LENGTH)

    @JvmStatic
    fun isLoggable(level: Int, tag: String): Boolean = Log.isLoggable(tag, level)

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.v(tagFor(tag), message)
    }
}
