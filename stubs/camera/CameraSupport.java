// Stand-in for CameraX's androidx.camera.core.Logger and Threads.checkMainThread, handing on to android.util.Log.
package camera;

import android.os.Looper;
import android.util.Log;

/**
 * Unlike CameraX's Logger, logs with no level check or tag shortening.
 */
public final class CameraSupport {
    private CameraSupport() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void checkMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) throw new IllegalStateException("Not in application's main thread");
    }
}
