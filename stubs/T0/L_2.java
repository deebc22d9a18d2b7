// Stand-in for androidx.media3.common.util.TimestampAdjuster (media3-common): adjusts stream timestamps to start at
// firstSampleTimestampUs; the code only constructs it.
package T0;

public final class L_2 {
    public final long firstSampleTimestampUs;

    public L_2(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }
}
