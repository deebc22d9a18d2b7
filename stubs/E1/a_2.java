// Stand-in for androidx.media3.extractor.jpeg.JpegMotionPhotoExtractor (media3-extractor): here every JPEG is read as a
// still image (one sample); the library's XMP motion-photo video part is not reproduced.
package E1;

import java.io.EOFException;
import java.io.IOException;

import w1.B_2;
import w1.n_2;
import w1.o_2;
import w1.p;
import w1.r_2;

public final class a_2 implements n_2 {
    private final B_2 still = new B_2(0xFFD8, 2, "image/jpeg");

    @Override
    public boolean e(o_2 input) throws EOFException {
        return still.e(input);
    }

    @Override
    public void b(p output) {
        still.b(output);
    }

    @Override
    public int d(o_2 input, r_2 seekPosition) throws IOException {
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
