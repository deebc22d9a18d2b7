// Stand-in for CameraX's androidx.camera.core.Logger (and Threads.isMainThread), handing on to android.util.Log.
package core;

import android.os.Looper;
import android.util.Log;

public final class CameraLog {
    private CameraLog() {
    }

    /** The tag cut to the 23 characters android.util.Log accepts on older releases. */
    private static String tagFor(String tag) {
        return tag.length() <= 23 ? tag : tag.substring(0, 23);
    }

    public static void debug(String tag, String message) {
        Log.d(tagFor(tag), message);
    }

    public static void warn(String tag, String message) {
        Log.w(tagFor(tag), message);
    }

    public static void warnWithCause(String tag, String message, Throwable cause) {
        Log.w(tagFor(tag), message, cause);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
