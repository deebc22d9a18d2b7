// Stand-in for androidx.media3.extractor.PositionHolder (media3-extractor): a = position to seek to.
package w1;

public final class r_2 {
    public long a;
}
