// Stand-in for androidx.media3.extractor.text.CuesWithTiming (media3-extractor): b = startTimeUs, c = durationUs.
package T1;

public final class a_2 {
    public final long b;
    public final long c;

    public a_2(long startTimeUs, long durationUs) {
        this.b = startTimeUs;
        this.c = durationUs;
    }
}
