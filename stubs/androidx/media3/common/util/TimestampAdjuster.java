// Stand-in for androidx.media3.common.util.TimestampAdjuster (media3-common): adjusts stream timestamps to start at
// firstSampleTimestampUs; the code only constructs it.
package androidx.media3.common.util;

public final class TimestampAdjuster {
    public final long firstSampleTimestampUs;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }
}
