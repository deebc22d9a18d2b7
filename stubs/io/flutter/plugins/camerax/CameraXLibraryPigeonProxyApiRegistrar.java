// Stand-in for the camera_android_camerax plugin's Pigeon-generated CameraXLibraryPigeonProxyApiRegistrar:
// the messenger, the codec of the plugin's channels and the instance manager.
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public class CameraXLibraryPigeonProxyApiRegistrar {
    private final BinaryMessenger binaryMessenger;
    private final CameraXLibraryPigeonInstanceManager instanceManager = new CameraXLibraryPigeonInstanceManager();
    private final MessageCodec<Object> codec = new CameraXLibraryPigeonCodec();

    public CameraXLibraryPigeonProxyApiRegistrar(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public MessageCodec<Object> getCodec() {
        return codec;
    }

    public CameraXLibraryPigeonInstanceManager getInstanceManager() {
        return instanceManager;
    }
}
