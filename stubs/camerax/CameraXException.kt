// Stand-in name for CameraX's androidx.camera.core.ImageCaptureException, as CallRequest.kt calls it.
package camerax

typealias CameraXException = androidx.camera.core.ImageCaptureException
