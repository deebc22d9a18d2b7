/*
 * Picks one of two image extractors once, from bit 0 of the constructor flags, and forwards every
 * Extractor call to it. The one exception is sniff when bit 0 is set: there the check goes to a
 * static routine with false instead of to the delegate. When bit 0 is clear, HeifExtractor handles
 * sniffing and reading itself, and its own sniff uses the same routine with true.
 */
package media.image;

import d4.c_2;

import java.io.EOFException;
import java.io.IOException;

import androidx.media3.extractor.SingleSampleExtractor;
import w1.k_2;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;

public final class FormatAwareExtractor implements Extractor {

    public final Extractor delegate;

    /**
     * This is fixed at construction time, so the delegate and the sniff path never change for the
     * life of the instance.
     */
    public final boolean heifEnabled;

    public FormatAwareExtractor(int flags) {
        // Bit 0 reads the file as a single still image.
        heifEnabled = (flags & 1) != 0;
        if (heifEnabled) {
            // The two -1 arguments and the heif MIME type are passed as-is to the single-sample
            // reader, which treats the whole input as one image sample.
            delegate = new SingleSampleExtractor(-1, -1, "image/heif");
        } else {
            delegate = new HeifExtractor();
        }
    }

    @Override
    public void seek(long position, long timeUs) {
        delegate.seek(position, timeUs);
    }

    @Override
    public void init(ExtractorOutput output) {
        delegate.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return delegate.read(input, seekPosition);
    }

    @Override
    public boolean sniff(ExtractorInput input) throws EOFException {
        // This bypasses the delegate's own sniff, so only this check decides whether the
        // single-sample path accepts the input.
        if (heifEnabled) {
            return c_2.I((k_2) input, false);
        }
        return delegate.sniff(input);
    }

    @Override
    public void release() {
        delegate.release();
    }
}
