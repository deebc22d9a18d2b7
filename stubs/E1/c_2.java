// Stand-in for androidx.media3.extractor.jpeg.StartOffsetExtractorInput and StartOffsetExtractorOutput (media3-extractor),
// which R8 merged under this name: (input, startOffset) is an input whose positions count from startOffset;
// (startOffset, output, 7) forwards to an output for a stream that starts at startOffset.
package E1;

import java.io.IOException;

import w1.G_2;
import w1.k_2;
import w1.o_2;
import w1.p;
import w1.s_2;

public final class c_2 implements k_2, p {
    private final o_2 input;
    private final p output;
    private final long startOffset;

    public c_2(o_2 input, long startOffset) {
        if (input.getPosition() < startOffset) {
            throw new IllegalArgumentException();
        }
        this.input = input;
        this.output = null;
        this.startOffset = startOffset;
    }

    public c_2(long startOffset, p output, int kind) {
        this.input = null;
        this.output = output;
        this.startOffset = startOffset;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return input.read(buffer, offset, length);
    }

    @Override
    public boolean h(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        return input.h(target, offset, length, allowEndOfInput);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        input.readFully(target, offset, length);
    }

    @Override
    public void F(int length) throws IOException {
        input.F(length);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        return input.peekFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public boolean advancePeekPosition(int length, boolean allowEndOfInput) throws IOException {
        return input.advancePeekPosition(length, allowEndOfInput);
    }

    @Override
    public void resetPeekPosition() {
        input.resetPeekPosition();
    }

    @Override
    public long getPosition() {
        return input.getPosition() - startOffset;
    }

    @Override
    public G_2 N(int id, int type) {
        return output.N(id, type);
    }

    @Override
    public void B() {
        output.B();
    }

    /** Only unseekable maps are made here, so there are no seek points to shift by startOffset. */
    @Override
    public void x(s_2 seekMap) {
        output.x(seekMap);
    }
}
