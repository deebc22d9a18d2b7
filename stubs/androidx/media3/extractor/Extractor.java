// Stand-in for androidx.media3.extractor.Extractor (media3-extractor): sniff, init, read (0 continue, 1 seek,
// -1 end of input), seek, release.
package androidx.media3.extractor;

import java.io.EOFException;
import java.io.IOException;

public interface Extractor {
    boolean sniff(ExtractorInput input) throws EOFException;

    void init(ExtractorOutput output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();
}
