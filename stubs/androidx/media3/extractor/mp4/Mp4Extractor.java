// Stand-in for androidx.media3.extractor.mp4.Mp4Extractor (media3-extractor): recognises an MP4 by its leading ftyp box and
// walks its top-level boxes; parsing moov into tracks and samples is not reproduced, so no track is output.
package androidx.media3.extractor.mp4;

import java.io.EOFException;
import java.io.IOException;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.text.SubtitleParser;

public final class Mp4Extractor implements Extractor {
    private final ParsableByteArray header = new ParsableByteArray(8);
    private ExtractorOutput output;

    /**
     * Both arguments are ignored here, though media3 uses them for subtitles and extraction flags.
     */
    public Mp4Extractor(SubtitleParser.Factory subtitleParserFactory, int flags) {
    }

    @Override
    public boolean sniff(ExtractorInput input) throws EOFException {
        try {
            if (!input.peekFully(header.data, 0, 8, true)) {
                return false;
            }
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        header.setPosition(4);
        return header.readInt() == 0x66747970; // ftyp
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        if (input.readFully(header.data, 0, 8, true)) {
            header.setPosition(0);
            long size = header.readUnsignedInt();
            // A box size of 0 (to end of file) or 1 (64-bit size follows) ends reading here, where
            // media3 reads on.
            if (size >= 8) {
                input.skipFully((int) size - 8);
                return 0;
            }
        }
        output.endTracks();
        output.seekMap(new SeekMap.Unseekable(-9223372036854775807L));
        return -1;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
