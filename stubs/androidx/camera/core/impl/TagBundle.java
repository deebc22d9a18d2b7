// Stand-in for CameraX androidx.camera.core.impl.TagBundle.
package androidx.camera.core.impl;

public abstract class TagBundle {
}
