// Stand-in for androidx.media3.extractor.text.CuesWithTiming (media3-extractor): startTimeUs, durationUs.
package androidx.media3.extractor.text;

public final class CuesWithTiming {
    public final long startTimeUs;
    public final long durationUs;

    public CuesWithTiming(long startTimeUs, long durationUs) {
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
