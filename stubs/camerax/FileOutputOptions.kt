// Stand-in name for CameraX's androidx.camera.core.ImageCapture.OutputFileOptions, as CallRequest.kt calls it.
package camerax

typealias FileOutputOptions = androidx.camera.core.ImageCapture.OutputFileOptions
