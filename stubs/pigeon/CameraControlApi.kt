// Stand-in name for camera_android_camerax's Pigeon PigeonApiCameraControl, as CallRequest.kt calls it.
package pigeon

typealias CameraControlApi = io.flutter.plugins.camerax.PigeonApiCameraControl
