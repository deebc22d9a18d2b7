// Stand-in for CameraX's androidx.camera.core.DynamicRange (encoding and bit depth), under the name the code calls.
package G;

public final class G_2 {
    public static final G_2 SDR = new G_2(1, 8);

    public final int encoding;
    public final int bitDepth;

    public G_2(int encoding, int bitDepth) {
        this.encoding = encoding;
        this.bitDepth = bitDepth;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof G_2 && ((G_2) o).encoding == encoding && ((G_2) o).bitDepth == bitDepth;
    }

    @Override
    public int hashCode() {
        return encoding * 31 + bitDepth;
    }
}
