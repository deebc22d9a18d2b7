// Stand-in for CameraX's androidx.camera.core.Logger (debug = Logger.d) under the name the merged CameraX code
// calls, handing on to android.util.Log.
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
