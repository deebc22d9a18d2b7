// Stand-in for the camera_android_camerax plugin's Pigeon-generated CameraXLibraryPigeonCodec (its enums and
// data classes on top of the standard codec). Messages stay Java objects on the stand-in messenger.
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.StandardMessageCodec;

public class CameraXLibraryPigeonCodec extends StandardMessageCodec {
}
