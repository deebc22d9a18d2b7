// Stand-in for androidx.media3.common.util.ParsableByteArray (media3-common), under the names the code calls: a = data,
// M = setPosition, B = readUnsignedInt, m = readInt, F = readUnsignedLongToLong.
package androidx.media3.common.util;

public final class ParsableByteArray {
    public final byte[] a;
    private int position;

    public ParsableByteArray(int limit) {
        a = new byte[limit];
    }

    public void M(int position) {
        this.position = position;
    }

    public int readUnsignedShort() {
        return (a[position++] & 0xFF) << 8 | (a[position++] & 0xFF);
    }

    public int m() {
        return (a[position++] & 0xFF) << 24 | (a[position++] & 0xFF) << 16 | (a[position++] & 0xFF) << 8
                | (a[position++] & 0xFF);
    }

    public long B() {
        return m() & 0xFFFFFFFFL;
    }

    /** Values above Long.MAX_VALUE are refused, as in media3. */
    public long F() {
        long result = B() << 32 | B();
        if (result < 0) {
            throw new IllegalStateException("Top bit not zero: " + result);
        }
        return result;
    }
}
