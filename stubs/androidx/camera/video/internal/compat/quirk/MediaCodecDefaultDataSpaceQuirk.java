// Stand-in for CameraX's quirk class of that name (a marker here).
package androidx.camera.video.internal.compat.quirk;

public final class MediaCodecDefaultDataSpaceQuirk {
}
