/*
 * Output stream that collects bytes in memory and refuses any write that would push the total past
 * 16 MiB, throwing LimitExceededException instead of growing further.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BoundedOutputStream extends OutputStream {
    public final int limit;
    @NonNull public final ByteArrayOutputStream buffer;

    public BoundedOutputStream() {
        this.limit = 16 * 1024 * 1024;
        // The buffer starts at 64 KiB and grows on demand, so small outputs do not reserve the
        // whole limit up front.
        this.buffer = new ByteArrayOutputStream(Math.min(16 * 1024 * 1024, 64 * 1024));
    }

    @Override
    public void write(@NonNull final byte[] buffer, final int offset, final int length) throws LimitExceededException {
        if (offset < 0 || length < 0 || offset + length > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
        // The sum is taken as a long so that size plus length cannot wrap around. A rejected write
        // stores none of its bytes: for example, 16,777,200 bytes held plus 100 more exceeds
        // 16,777,216, so the whole write is refused.
        if ((long) this.buffer.size() + length > limit) throw new LimitExceededException();
        this.buffer.write(buffer, offset, length);
    }

    @Override
    public void write(final int value) throws LimitExceededException {
        if ((long) buffer.size() + 1L > limit) throw new LimitExceededException();
        buffer.write(value);
    }

    @Override
    public void close() throws IOException {
        buffer.close();
    }
}
