// Stand-in for CameraX's androidx.camera.core.DynamicRange.
package core;

/**
 * No equals, unlike CameraX's DynamicRange.
 */
public class ColorRange {
    public final int encoding;
    public final int bitDepth;

    public ColorRange(int encoding, int bitDepth) {
        this.encoding = encoding;
        this.bitDepth = bitDepth;
    }
}
