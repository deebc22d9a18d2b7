// Stand-in for the camera_android_camerax plugin's Pigeon-generated CameraXLibraryPigeonInstanceManager:
// keeps the native objects Dart created, by the identifier Dart gave them.
package io.flutter.plugins.camerax;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraXLibraryPigeonInstanceManager {
    private final Map<Long, Object> instances = new ConcurrentHashMap<>();

    public void addDartCreatedInstance(Object instance, long identifier) {
        instances.put(identifier, instance);
    }

    public Object getInstance(long identifier) {
        return instances.get(identifier);
    }
}
