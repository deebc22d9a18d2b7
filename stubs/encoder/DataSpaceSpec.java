// Stand-in for CameraX's androidx.camera.video.internal.encoder.VideoEncoderDataSpace.
package encoder;

/**
 * Identity equality only; CameraX's version compares by value.
 */
public class DataSpaceSpec {
    public static final DataSpaceSpec UNSPECIFIED = new DataSpaceSpec(0, 0, 0);
    public static final DataSpaceSpec FALLBACK = new DataSpaceSpec(1, 2, 3);

    public final int standard;
    public final int transfer;
    public final int range;

    public DataSpaceSpec(int standard, int transfer, int range) {
        this.standard = standard;
        this.transfer = transfer;
        this.range = range;
    }
}
