// Stand-in for androidx.media3.extractor.text.CuesWithTiming (media3-extractor): b = startTimeUs, c = durationUs.
package androidx.media3.extractor.text;

public final class CuesWithTiming {
    public final long b;
    public final long c;

    public CuesWithTiming(long startTimeUs, long durationUs) {
        this.b = startTimeUs;
        this.c = durationUs;
    }
}
