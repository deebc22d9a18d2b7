// Stand-in for androidx.media3.extractor.jpeg.JpegMotionPhotoExtractor (media3-extractor): here every JPEG is read as a
// still image (one sample); the library's XMP motion-photo video part is not reproduced.
package E1;

import java.io.EOFException;
import java.io.IOException;

import androidx.media3.extractor.SingleSampleExtractor;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;

public final class a_2 implements Extractor {
    private final SingleSampleExtractor still = new SingleSampleExtractor(0xFFD8, 2, "image/jpeg");

    @Override
    public boolean e(ExtractorInput input) throws EOFException {
        return still.e(input);
    }

    @Override
    public void b(ExtractorOutput output) {
        still.b(output);
    }

    @Override
    public int d(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return still.d(input, seekPosition);
    }

    @Override
    public void a(long position, long timeUs) {
        still.a(position, timeUs);
    }

    @Override
    public void release() {
        still.release();
    }
}
