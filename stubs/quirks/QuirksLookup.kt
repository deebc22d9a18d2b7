// Stand-in name for CameraX camera2-pipe-integration's DeviceQuirks, as CallRequest.kt calls it.
package quirks

typealias QuirksLookup = androidx.camera.camera2.pipe.integration.compat.quirk.DeviceQuirks
