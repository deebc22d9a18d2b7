// Stand-in for CameraX's androidx.camera.core.processing.OpenGlRenderer (no GL here: init only records the range).
package androidx.camera.core.processing;

import core.ColorRange;

public class OpenGlRenderer {
    public ColorRange dynamicRange;

    public void init(ColorRange dynamicRange) {
        this.dynamicRange = dynamicRange;
    }
}
