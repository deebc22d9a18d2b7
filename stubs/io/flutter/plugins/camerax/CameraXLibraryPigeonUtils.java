// Stand-in for the camera_android_camerax plugin's Pigeon-generated CameraXLibraryPigeonUtils: the reply
// shapes of its channels, [result] on success and [code, message, details] on failure.
package io.flutter.plugins.camerax;

import android.util.Log;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CameraXLibraryPigeonUtils {
    private CameraXLibraryPigeonUtils() {
    }

    public static List<Object> wrapResult(Object result) {
        return Collections.singletonList(result);
    }

    public static List<Object> wrapError(Throwable exception) {
        return Arrays.asList(exception.getClass().getSimpleName(), exception.toString(),
                "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
}
