// Stand-in for androidx.media3.extractor.jpeg.StartOffsetExtractorInput and StartOffsetExtractorOutput (media3-extractor),
// which R8 merged under this name: (input, startOffset) is an input whose positions count from startOffset;
// (startOffset, output, 7) forwards to an output for a stream that starts at startOffset.
package E1;

import java.io.IOException;

import androidx.media3.extractor.TrackOutput;
import w1.k_2;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;

public final class c_2 implements k_2, ExtractorOutput {
    private final ExtractorInput input;
    private final ExtractorOutput output;
    private final long startOffset;

    public c_2(ExtractorInput input, long startOffset) {
        if (input.getPosition() < startOffset) {
            throw new IllegalArgumentException();
        }
        this.input = input;
        this.output = null;
        this.startOffset = startOffset;
    }

    public c_2(long startOffset, ExtractorOutput output, int kind) {
        this.input = null;
        this.output = output;
        this.startOffset = startOffset;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return input.read(buffer, offset, length);
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        return input.readFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        input.readFully(target, offset, length);
    }

    @Override
    public void skipFully(int length) throws IOException {
        input.skipFully(length);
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
    public TrackOutput track(int id, int type) {
        return output.track(id, type);
    }

    @Override
    public void endTracks() {
        output.endTracks();
    }

    /** Only unseekable maps are made here, so there are no seek points to shift by startOffset. */
    @Override
    public void seekMap(SeekMap.Unseekable seekMap) {
        output.seekMap(seekMap);
    }
}
