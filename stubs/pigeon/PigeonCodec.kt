// Stand-in for camera_android_camerax's Pigeon codecs as CallRequest.kt calls them (one class for several; kind 0 = CameraXLibraryPigeonCodec, the codec used when no API is given).
package pigeon

@Suppress("UNUSED_PARAMETER")
class PigeonCodec(kind: Int) : io.flutter.plugins.camerax.CameraXLibraryPigeonCodec()
