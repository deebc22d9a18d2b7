/*
 * Serves a byte array as extractor input with two cursors: reads and skips move the read position,
 * while peeks move a separate peek position that resetPeekPosition pulls back to the read
 * position. Every bounded operation goes through check, so running past the end throws
 * EOFException unless end of input is allowed and the cursor already sits exactly at the end.
 */
package media;

import w1.k_2;

import java.io.EOFException;

/** Test input over a byte array, with a peek position that runs ahead of the read position. */
public final class FakeExtractorInput implements k_2 {
    private final byte[] data;
    private int position;
    private int peekPosition;

    public FakeExtractorInput(byte[] data) {
        this.data = data;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (position == data.length) {
            return -1;
        }
        // Reads may be short: with 10 bytes, position 8 and length 5, count is 2.
        int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, buffer, offset, count);
        move(count);
        return count;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
        if (!check(position, length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(data, position, target, offset, length);
        move(length);
        return true;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws EOFException {
        readFully(target, offset, length, false);
    }

    @Override
    public void skipFully(int length) throws EOFException {
        // Passes false, so check either throws or returns true and its result needs no test.
        check(position, length, false);
        move(length);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
        if (!check(peekPosition, length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(data, peekPosition, target, offset, length);
        peekPosition += length;
        return true;
    }

    @Override
    public boolean advancePeekPosition(int length, boolean allowEndOfInput) throws EOFException {
        if (!check(peekPosition, length, allowEndOfInput)) {
            return false;
        }
        peekPosition += length;
        return true;
    }

    @Override
    public void resetPeekPosition() {
        peekPosition = position;
    }

    @Override
    public long getPosition() {
        return position;
    }

    /**
     * False only when the cursor is already at the end and that is allowed; a request that starts
     * inside the data but runs past it throws even then, e.g. 16 bytes, from 10, length 8.
     */
    private boolean check(int from, int length, boolean allowEndOfInput) throws EOFException {
        if (from == data.length && allowEndOfInput) {
            return false;
        }
        if (from + length > data.length) {
            throw new EOFException();
        }
        return true;
    }

    private void move(int count) {
        position += count;
        // Bytes peeked beyond the read point stay peeked; a read that overtakes the peek position
        // drags it along.
        peekPosition = Math.max(peekPosition, position);
    }
}
