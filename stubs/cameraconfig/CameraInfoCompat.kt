// Stand-in name for CameraX camera2-pipe's androidx.camera.camera2.pipe.CameraMetadata, as CallRequest.kt calls it.
package cameraconfig

typealias CameraInfoCompat = androidx.camera.camera2.pipe.CameraMetadata
