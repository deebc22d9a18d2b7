// Shared body of the stand-ins for media3 extractors that this project's stand-ins don't implement (Ac3, Ac4, Adts, Ps, Ts,
// Wav, Amr): each recognises no stream (sniff is false), so no extractor chain picks it.
package w1;

import java.io.EOFException;

public abstract class UnrecognizedStreamExtractor implements n_2 {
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
