// Stand-in for androidx.media3.extractor.ts.Ac3Extractor (media3-extractor): the library's FACTORY lambda makes it here;
// this stand-in recognises no stream (sniff is false), so no extractor chain picks it.
package d2;

import java.io.EOFException;

import w1.n_2;
import w1.o_2;
import w1.p;
import w1.r_2;

public final class a_2 implements n_2 {
    public a_2() {
    }

    @Override
    public boolean e(o_2 input) throws EOFException {
        return false;
    }

    @Override
    public void b(p output) {
    }

    @Override
    public int d(o_2 input, r_2 seekPosition) {
        return -1;
    }

    @Override
    public void a(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
