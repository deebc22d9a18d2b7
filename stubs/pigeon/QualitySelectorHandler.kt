// Stand-in name for the message handlers of camera_android_camerax's Pigeon PigeonApiQualitySelector, as CallRequest.kt calls them.
package pigeon

typealias QualitySelectorHandler = io.flutter.plugins.camerax.PigeonApiQualitySelector.Handler
