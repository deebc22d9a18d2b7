// Shared body of the stand-ins for media3 extractors that this project's stand-ins don't implement (Ac3, Ac4, Adts, Ps, Ts,
// Wav, Amr): each recognises no stream (sniff is false), so no extractor chain picks it.
package w1;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;

import java.io.EOFException;

public abstract class UnrecognizedStreamExtractor implements Extractor {
    @Override
    public boolean sniff(ExtractorInput input) throws EOFException {
        return false;
    }

    @Override
    public void init(ExtractorOutput output) {
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) {
        return -1;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
