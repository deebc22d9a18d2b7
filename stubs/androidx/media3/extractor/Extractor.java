// Stand-in for androidx.media3.extractor.Extractor (media3-extractor), under the names the code calls:
// e = sniff, b = init, d = read (0 continue, 1 seek, -1 end of input), a = seek, release.
package androidx.media3.extractor;

import java.io.EOFException;
import java.io.IOException;

public interface Extractor {
    boolean e(ExtractorInput input) throws EOFException;

    void b(ExtractorOutput output);

    int d(ExtractorInput input, PositionHolder seekPosition) throws IOException;

    void a(long position, long timeUs);

    void release();
}
