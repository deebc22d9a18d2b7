// Stand-in name for CameraX camera2-pipe's androidx.camera.camera2.pipe.Request, as CallRequest.kt calls it.
package cameraconfig

typealias CaptureRequestData = androidx.camera.camera2.pipe.Request
