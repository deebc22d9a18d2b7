// Stand-in for androidx.media3.extractor.jpeg.JpegMotionPhotoExtractor (media3-extractor): here every JPEG is read as a
// still image (one sample); the library's XMP motion-photo video part is not reproduced.
package androidx.media3.extractor.jpeg;

import java.io.EOFException;
import java.io.IOException;

import androidx.media3.extractor.SingleSampleExtractor;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;

public final class JpegMotionPhotoExtractor implements Extractor {
    private final SingleSampleExtractor still = new SingleSampleExtractor(0xFFD8, 2, "image/jpeg");

    @Override
    public boolean sniff(ExtractorInput input) throws EOFException {
        return still.sniff(input);
    }

    @Override
    public void init(ExtractorOutput output) {
        still.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return still.read(input, seekPosition);
    }

    @Override
    public void seek(long position, long timeUs) {
        still.seek(position, timeUs);
    }

    @Override
    public void release() {
        still.release();
    }
}
