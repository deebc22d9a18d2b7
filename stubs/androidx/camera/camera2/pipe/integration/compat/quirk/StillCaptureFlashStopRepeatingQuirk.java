// Stand-in for CameraX camera2-pipe-integration's StillCaptureFlashStopRepeatingQuirk: on Samsung SM-A716 the
// repeating request must stop before a still capture with flash.
package androidx.camera.camera2.pipe.integration.compat.quirk;

import android.os.Build;
import androidx.camera.core.impl.Quirk;

public class StillCaptureFlashStopRepeatingQuirk implements Quirk {
    public static boolean isEnabled() {
        return "SAMSUNG".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.toUpperCase().startsWith("SM-A716");
    }
}
