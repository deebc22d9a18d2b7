// Stand-in name for CameraX's androidx.camera.core.CameraIdentifier, as CallRequest.kt calls it.
package camerax

typealias CameraIdInfo = androidx.camera.core.CameraIdentifier
