// Stand-in for androidx.media3.extractor.SingleSampleExtractor (media3-extractor): outputs a whole file as one image sample
// of the given container type; fileSignature is sniffed as the first unsigned short (-1 = no sniffing).
package androidx.media3.extractor;

import androidx.media3.common.util.ParsableByteArray;

import java.io.EOFException;
import java.io.IOException;

public final class SingleSampleExtractor implements Extractor {
    private final int fileSignature;
    private final int fileSignatureLength;
    private final String containerMimeType;
    private ExtractorOutput output;
    private TrackOutput track;
    private boolean ended;
    private int size;

    public SingleSampleExtractor(int fileSignature, int fileSignatureLength, String containerMimeType) {
        this.fileSignature = fileSignature;
        this.fileSignatureLength = fileSignatureLength;
        this.containerMimeType = containerMimeType;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws EOFException {
        if (fileSignature == -1 || fileSignatureLength == -1) {
            throw new IllegalStateException();
        }
        ParsableByteArray scratch = new ParsableByteArray(fileSignatureLength);
        try {
            input.peekFully(scratch.data, 0, fileSignatureLength, false);
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return scratch.readUnsignedShort() == fileSignature;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        if (track == null) {
            track = output.track(1024, 4);
            Q0.q_2 format = new Q0.q_2();
            format.m = containerMimeType;
            track.format(format);
            output.endTracks();
            output.seekMap(new SeekMap.Unseekable(-9223372036854775807L));
        }
        if (ended) {
            return -1;
        }
        int result = track.sampleData(input, 1024, true);
        if (result == -1) {
            ended = true;
            // One key-frame sample holding every byte read.
            track.sampleMetadata(0, 1, size, 0);
            size = 0;
            return -1;
        }
        size += result;
        return 0;
    }

    @Override
    public void seek(long position, long timeUs) {
        if (position == 0) {
            ended = false;
        }
        size = 0;
    }

    @Override
    public void release() {
    }
}
