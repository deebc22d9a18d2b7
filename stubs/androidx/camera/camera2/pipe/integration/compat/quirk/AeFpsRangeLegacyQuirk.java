// Stand-in for CameraX camera2-pipe-integration's AeFpsRangeLegacyQuirk: legacy devices whose AE target FPS ranges need
// a range capped at 30.
package androidx.camera.camera2.pipe.integration.compat.quirk;

import androidx.camera.core.impl.Quirk;

public class AeFpsRangeLegacyQuirk implements Quirk {
}
