package media.image;

import d4.c_2;

import java.io.EOFException;
import java.io.IOException;

import w1.B_2;
import w1.k_2;
import w1.n_2;
import w1.o_2;
import w1.p;
import w1.r_2;

public final class FormatAwareExtractor implements n_2 {

    public final n_2 delegate;

    public final boolean heifEnabled;

    public FormatAwareExtractor(int flags) {
        // Bit 0 reads the file as a single still image.
        heifEnabled = (flags & 1) != 0;
        if (heifEnabled) {
            delegate = new B_2(-1, -1, "image/heif");
        } else {
            delegate = new HeifExtractor();
        }
    }

    @Override
    public void a(long position, long timeUs) {
        delegate.a(position, timeUs);
    }

    @Override
    public void b(p output) {
        delegate.b(output);
    }

    @Override
    public int d(o_2 input, r_2 seekPosition) throws IOException {
        return delegate.d(input, seekPosition);
    }

    @Override
    public boolean e(o_2 input) throws EOFException {
        // Both paths use the same c_2.I check. Only its second argument differs: false here, true
        // inside HeifExtractor.
        if (heifEnabled) {
            return c_2.I((k_2) input, false);
        }
        return delegate.e(input);
    }

    @Override
    public void release() {
        delegate.release();
    }
}
