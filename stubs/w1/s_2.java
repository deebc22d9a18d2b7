// Stand-in for androidx.media3.extractor.SeekMap.Unseekable (media3-extractor): a stream that can't be seeked.
package w1;

public final class s_2 {
    public final long durationUs;

    public s_2(long durationUs) {
        this.durationUs = durationUs;
    }

    public boolean isSeekable() {
        return false;
    }
}
