// Stand-in name for CameraX's androidx.camera.core.impl.CameraConfig, as CallRequest.kt calls it.
package adapter

typealias CameraDetails = androidx.camera.core.impl.CameraConfig
