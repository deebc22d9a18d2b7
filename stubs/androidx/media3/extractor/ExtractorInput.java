// Stand-in for androidx.media3.extractor.ExtractorInput (media3-extractor), under the names the code calls: h = readFully
// with allowEndOfInput (false only at the end before any byte), F = skipFully; the peek members keep media3's names.
package androidx.media3.extractor;

import java.io.IOException;

public interface ExtractorInput {
    /** Reads up to length bytes; returns the count, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    boolean h(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    void readFully(byte[] target, int offset, int length) throws IOException;

    void F(int length) throws IOException;

    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    boolean advancePeekPosition(int length, boolean allowEndOfInput) throws IOException;

    void resetPeekPosition();

    long getPosition();
}
