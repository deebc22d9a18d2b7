// Stand-in name for camera_android_camerax's Pigeon PigeonApiQualitySelector, as CallRequest.kt calls it.
package pigeon

typealias QualitySelectorApi = io.flutter.plugins.camerax.PigeonApiQualitySelector
