// Stand-in for androidx.media3.extractor.Extractor (media3-extractor), under the names the code calls:
// e = sniff, b = init, d = read (0 continue, 1 seek, -1 end of input), a = seek, release.
package w1;

import java.io.EOFException;
import java.io.IOException;

public interface n_2 {
    boolean e(o_2 input) throws EOFException;

    void b(p output);

    int d(o_2 input, r_2 seekPosition) throws IOException;

    void a(long position, long timeUs);

    void release();
}
