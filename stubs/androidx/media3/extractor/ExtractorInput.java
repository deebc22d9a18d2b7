// Stand-in for androidx.media3.extractor.ExtractorInput (media3-extractor); readFully with allowEndOfInput returns false
// only at the end before any byte.
package androidx.media3.extractor;

import java.io.IOException;

public interface ExtractorInput {
    /** Reads up to length bytes; returns the count, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    void readFully(byte[] target, int offset, int length) throws IOException;

    void skipFully(int length) throws IOException;

    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    boolean advancePeekPosition(int length, boolean allowEndOfInput) throws IOException;

    void resetPeekPosition();

    long getPosition();
}
