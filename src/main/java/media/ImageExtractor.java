package media;

import java.io.EOFException;
import java.io.IOException;

import androidx.media3.extractor.SingleSampleExtractor;
import androidx.media3.extractor.jpeg.JpegMotionPhotoExtractor;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;

/**
 * Image extractor that delegates every call to a wrapped extractor.
 * Variant 0 reads BMP, variant 1 reads PNG and variant 2 reads JPEG.
 */
public final class ImageExtractor implements Extractor {

    public final int variant;
    public final Extractor delegate;

    public ImageExtractor(int flag) {
        // Every instance from this constructor is variant 2, so all calls take the default
        // branches, which call through Extractor without a cast because the delegate may be a JpegMotionPhotoExtractor.
        variant = 2;
        // Only bit 0 of flag is read.
        if ((flag & 1) != 0) {
            delegate = new SingleSampleExtractor(65496, 2, "image/jpeg");
        } else {
            delegate = new JpegMotionPhotoExtractor();
        }
    }

    /**
     * The byte argument is never read; it only separates this overload from ImageExtractor(int).
     */
    public ImageExtractor(int format, byte unused) {
        variant = format;
        switch (variant) {
            case 1:
                delegate = new SingleSampleExtractor(35152, 2, "image/png");
                break;
            // Any format other than 1, including 2, gets the BMP delegate while variant keeps the
            // given value.
            default:
                delegate = new SingleSampleExtractor(16973, 2, "image/bmp");
                break;
        }
    }

    @Override
    public boolean sniff(ExtractorInput input) throws EOFException {
        switch (variant) {
            // The SingleSampleExtractor casts hold because variants 0 and 1 come only from the second constructor,
            // which always assigns a SingleSampleExtractor.
            case 0:
                return ((SingleSampleExtractor) delegate).sniff(input);
            case 1:
                return ((SingleSampleExtractor) delegate).sniff(input);
            default:
                return delegate.sniff(input);
        }
    }

    @Override
    public void init(ExtractorOutput output) {
        switch (variant) {
            case 0:
                ((SingleSampleExtractor) delegate).init(output);
                break;
            case 1:
                ((SingleSampleExtractor) delegate).init(output);
                break;
            default:
                delegate.init(output);
                break;
        }
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPoint) throws IOException {
        switch (variant) {
            case 0:
                return ((SingleSampleExtractor) delegate).read(input, seekPoint);
            case 1:
                return ((SingleSampleExtractor) delegate).read(input, seekPoint);
            default:
                return delegate.read(input, seekPoint);
        }
    }

    @Override
    public void seek(long position, long timeUs) {
        switch (variant) {
            case 0:
                ((SingleSampleExtractor) delegate).seek(position, timeUs);
                break;
            case 1:
                ((SingleSampleExtractor) delegate).seek(position, timeUs);
                break;
            default:
                delegate.seek(position, timeUs);
                break;
        }
    }

    @Override
    public void release() {
        // Variants 0 and 1 never release the wrapped extractor; every other variant does.
        switch (variant) {
            case 0:
            case 1:
                break;
            default:
                delegate.release();
                break;
        }
    }

    private void clearState() {}

    private void resetState() {}
}
