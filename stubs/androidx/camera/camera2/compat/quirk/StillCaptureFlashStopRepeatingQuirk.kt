// Stand-in name (the package CallRequest.kt names) for CameraX camera2-pipe-integration's StillCaptureFlashStopRepeatingQuirk.
package androidx.camera.camera2.compat.quirk

typealias StillCaptureFlashStopRepeatingQuirk = androidx.camera.camera2.pipe.integration.compat.quirk.StillCaptureFlashStopRepeatingQuirk
