// Stand-in for CameraX's androidx.camera.core.impl.Quirk: marker of a device-specific workaround.
package androidx.camera.core.impl;

public interface Quirk {
}
