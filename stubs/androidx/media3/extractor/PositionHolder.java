// Stand-in for androidx.media3.extractor.PositionHolder (media3-extractor): position = where to seek to.
package androidx.media3.extractor;

public final class PositionHolder {
    public long position;
}
