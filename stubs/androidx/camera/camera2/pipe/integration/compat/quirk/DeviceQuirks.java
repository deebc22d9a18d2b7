// Stand-in for CameraX camera2-pipe-integration's DeviceQuirks: the quirks that apply to this device.
package androidx.camera.camera2.pipe.integration.compat.quirk;

import androidx.camera.core.impl.Quirk;

public final class DeviceQuirks {
    private DeviceQuirks() {
    }

    /** The quirk of that class if it applies to this device, else null. */
    public static <T extends Quirk> T get(Class<T> quirkClass) {
        if (quirkClass == StillCaptureFlashStopRepeatingQuirk.class && StillCaptureFlashStopRepeatingQuirk.isEnabled()) {
            return quirkClass.cast(new StillCaptureFlashStopRepeatingQuirk());
        }
        return null;
    }
}
