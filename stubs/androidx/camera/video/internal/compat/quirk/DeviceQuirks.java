// Stand-in for CameraX video's androidx.camera.video.internal.compat.quirk.DeviceQuirks: no device quirks here.
package androidx.camera.video.internal.compat.quirk;

import androidx.camera.core.impl.Quirks;

public final class DeviceQuirks {
    public static final Quirks current = new Quirks();

    private DeviceQuirks() {
    }
}
