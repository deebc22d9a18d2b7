// Stand-in for androidx.media3.common.util.ParsableByteArray (media3-common): data, setPosition and the big-endian
// reads the code calls.
package androidx.media3.common.util;

public final class ParsableByteArray {
    public final byte[] data;
    private int position;

    public ParsableByteArray(int limit) {
        data = new byte[limit];
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int readUnsignedShort() {
        return (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    public int readInt() {
        return (data[position++] & 0xFF) << 24 | (data[position++] & 0xFF) << 16 | (data[position++] & 0xFF) << 8
                | (data[position++] & 0xFF);
    }

    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    /** Values above Long.MAX_VALUE are refused, as in media3. */
    public long readUnsignedLongToLong() {
        long result = readUnsignedInt() << 32 | readUnsignedInt();
        if (result < 0) {
            throw new IllegalStateException("Top bit not zero: " + result);
        }
        return result;
    }
}
