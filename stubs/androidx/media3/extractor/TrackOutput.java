// Stand-in for androidx.media3.extractor.TrackOutput (media3-extractor): one track's format, sample bytes and sample
// metadata (members keep media3's names; the code reaches them only through the stand-ins).
package androidx.media3.extractor;

import java.io.IOException;

public interface TrackOutput {
    void format(Q0.q_2 format);

    /** Appends up to length bytes from input; returns the count, or -1 at the end when allowed. */
    int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws IOException;

    void sampleMetadata(long timeUs, int flags, int size, int offset);
}
