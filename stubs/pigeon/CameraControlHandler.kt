// Stand-in name for the message handlers of camera_android_camerax's Pigeon PigeonApiCameraControl, as CallRequest.kt calls them.
package pigeon

typealias CameraControlHandler = io.flutter.plugins.camerax.PigeonApiCameraControl.Handler
