package media;

import java.io.EOFException;
import java.io.IOException;

import w1.B_2;
import w1.n_2;
import w1.o_2;
import w1.p;
import w1.r_2;

/**
 * Image extractor that delegates every call to a wrapped extractor.
 * Variant 0 reads BMP, variant 1 reads PNG and variant 2 reads JPEG.
 */
public final class ImageExtractor implements n_2 {

    public final int variant;
    public final n_2 delegate;

    public ImageExtractor(int flag) {
        // Every instance from this constructor is variant 2, so all calls take the default
        // branches, which call through n_2 without a cast because the delegate may be an E1.a_2.
        variant = 2;
        // Only bit 0 of flag is read.
        if ((flag & 1) != 0) {
            delegate = new B_2(65496, 2, "image/jpeg");
        } else {
            delegate = new E1.a_2();
        }
    }

    /**
     * The byte argument is never read; it only separates this overload from ImageExtractor(int).
     */
    public ImageExtractor(int format, byte unused) {
        variant = format;
        switch (variant) {
            case 1:
                delegate = new B_2(35152, 2, "image/png");
                break;
            // Any format other than 1, including 2, gets the BMP delegate while variant keeps the
            // given value.
            default:
                delegate = new B_2(16973, 2, "image/bmp");
                break;
        }
    }

    @Override
    public boolean e(o_2 input) throws EOFException {
        switch (variant) {
            // The B_2 casts hold because variants 0 and 1 come only from the second constructor,
            // which always assigns a B_2.
            case 0:
                return ((B_2) delegate).e(input);
            case 1:
                return ((B_2) delegate).e(input);
            default:
                return delegate.e(input);
        }
    }

    @Override
    public void b(p output) {
        switch (variant) {
            case 0:
                ((B_2) delegate).b(output);
                break;
            case 1:
                ((B_2) delegate).b(output);
                break;
            default:
                delegate.b(output);
                break;
        }
    }

    @Override
    public int d(o_2 input, r_2 seekPoint) throws IOException {
        switch (variant) {
            case 0:
                return ((B_2) delegate).d(input, seekPoint);
            case 1:
                return ((B_2) delegate).d(input, seekPoint);
            default:
                return delegate.d(input, seekPoint);
        }
    }

    @Override
    public void a(long position, long timeUs) {
        switch (variant) {
            case 0:
                ((B_2) delegate).a(position, timeUs);
                break;
            case 1:
                ((B_2) delegate).a(position, timeUs);
                break;
            default:
                delegate.a(position, timeUs);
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
