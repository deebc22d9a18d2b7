/*
 * Reads a box-structured image file through a state machine driven by repeated read calls. The
 * machine reads each top-level box header, skips every box until mdat, and on mdat publishes one
 * image track whose metadata records the box bounds. It then sniffs and reads the mdat contents
 * through an embedded MP4 reader over a wrapped input. The header fields, mdatOffset and the
 * embedded reader are shared across calls, and seek to position 0 resets them so parsing starts
 * over.
 */
package media.image;

import E1.c_2;

import P.g_2;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata;
import Q0.L_2;

import androidx.media3.extractor.mp4.Mp4Extractor;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.extractor.text.SubtitleParser;

import java.io.IOException;
import java.util.Objects;

import androidx.media3.extractor.TrackOutput;
import w1.k_2;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;

/**
 * Extractor for HEIC images: scans the top-level boxes until the mdat box, publishes an
 * image/heic track for it and then reads the box contents with an embedded extractor.
 */
public final class HeifExtractor implements Extractor {

    private static final int STATE_READING_ATOM_HEADER = 0;
    private static final int STATE_SKIPPING_ATOM = 1;
    private static final int STATE_SNIFFING_MDAT = 2;
    private static final int STATE_READING_SAMPLE = 3;
    private static final int STATE_END_OF_INPUT = 4;
    /**
     * Sixteen bytes holds an 8-byte box header plus the optional 8-byte extended size that follows
     * it.
     */
    public final ParsableByteArray scratch = new ParsableByteArray(16);
    public int state = STATE_READING_ATOM_HEADER;
    public long atomSize;
    public int atomType;
    public int headerSize;
    /**
     * This stays -1 until mdat is reached. After that it holds the file position of the first byte
     * after the mdat header.
     */
    public long mdatOffset;
    public ExtractorOutput output;
    /**
     * This remembers which input the current wrapper was built on, so a new input object can be
     * detected in the reading state.
     */
    public ExtractorInput lastInput;
    public c_2 inputWrapper;
    public Mp4Extractor sampleReader;

    public HeifExtractor() {
        mdatOffset = -1L;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public void seek(long position, long timeUs) {
        // Seeking to 0 restarts the scan from the first box header and drops the embedded reader.
        // A non-zero seek is forwarded only while samples are being read and is ignored in every
        // other state.
        if (position == 0L) {
            state = STATE_READING_ATOM_HEADER;
            headerSize = 0;
            mdatOffset = -1L;
            if (sampleReader != null) {
                sampleReader = null; // recreated when the mdat box is reached again
            }
        } else if (state == STATE_READING_SAMPLE) {
            sampleReader.seek(position, timeUs);
        }
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition)
            throws IOException {
        while (true) {
            int state = this.state;
            if (state == STATE_READING_ATOM_HEADER) {
                if (headerSize == 0) {
                    // With allowEndOfInput set, a clean end before any header byte returns false.
                    // The track list is then closed with an unseekable map of unknown duration
                    // (C.TIME_UNSET), and the extractor reports end of input.
                    if (!input.readFully(scratch.data, 0, 8, true)) {
                        ExtractorOutput output = this.output;
                        output.getClass();
                        output.endTracks();
                        output.seekMap(new SeekMap.Unseekable(-9223372036854775807L));
                        this.state = STATE_END_OF_INPUT;
                        return -1;
                    }
                    headerSize = 8;
                    scratch.setPosition(0);
                    // The first 4 bytes are the big-endian box size, and the next 4 are the box
                    // type. After these reads, the scratch position is 8.
                    atomSize = scratch.readUnsignedInt();
                    atomType = scratch.readInt();
                }
                // A size of 1 means a 64-bit size follows. It is read into bytes 8 to 15, where
                // the scratch position already points, and the header length grows to 16.
                if (atomSize == 1) {
                    input.readFully(scratch.data, 8, 8);
                    headerSize += 8;
                    atomSize = scratch.readUnsignedLongToLong();
                }
                // For example, an mdat header of 8 bytes starting at file position 100 gives
                // mdatOffset 108. The metadata then records 100 as the box start and atomSize
                // minus 8 as the data length.
                if (atomType == 1836086884) { // mdat
                    mdatOffset = input.getPosition();
                    MotionPhotoMetadata mdatSeekMap =
                            new MotionPhotoMetadata(
                                    0L,
                                    mdatOffset - headerSize,
                                    -9223372036854775807L,
                                    mdatOffset,
                                    atomSize - headerSize);
                    ExtractorOutput output = this.output;
                    output.getClass();
                    // The track is created with id 1024 and track type 4, and receives a heic
                    // format carrying the box-bounds metadata before sniffing starts.
                    TrackOutput newPlaceholder = output.track(1024, 4);
                    Q0.q_2 format = new Q0.q_2();
                    format.m = L_2.n("image/heic");
                    format.k = new Metadata(new Metadata.Entry[] {mdatSeekMap});
                    g_2.o(format, newPlaceholder);
                    this.state = STATE_SNIFFING_MDAT;
                    // The loop continues at once into the sniffing state, with the input
                    // positioned just past the mdat header.
                    continue;
                }

                this.state = STATE_SKIPPING_ATOM;
            } else if (state == STATE_SKIPPING_ATOM) {
                // This skips the rest of the box. For example, a 24-byte box with an 8-byte header
                // skips 16 bytes. The size is cast to int, so the box must fit in that range.
                input.skipFully((int) (atomSize - headerSize));
                headerSize = 0;
                this.state = STATE_READING_ATOM_HEADER;
            } else if (state == STATE_SNIFFING_MDAT) {
                // An existing embedded reader is reused. Only seek to position 0 or release clears
                // it.
                if (sampleReader == null) {
                    sampleReader = new Mp4Extractor(SubtitleParser.Factory.UNSUPPORTED, 8);
                }
                inputWrapper = new c_2(input, mdatOffset);
                boolean sawFirstSample = sampleReader.sniff(inputWrapper);
                // If the embedded reader rejects the mdat contents, tracks are closed with an
                // unseekable map and the extractor ends. No samples are produced.
                if (!sawFirstSample) {
                    ExtractorOutput output = this.output;
                    output.getClass();
                    output.endTracks();
                    output.seekMap(new SeekMap.Unseekable(-9223372036854775807L));
                    this.state = STATE_END_OF_INPUT;
                    return -1;
                }
                sampleReader.init(new c_2(mdatOffset, Objects.requireNonNull(output), 7));
                this.state = STATE_READING_SAMPLE;
            } else if (state == STATE_READING_SAMPLE) {
                // The wrapper is rebuilt whenever the caller passes a different input object, so
                // reads never go through a wrapper built on a stale input.
                if (inputWrapper == null || input != lastInput) {
                    lastInput = input;
                    inputWrapper = new c_2(input, mdatOffset);
                }

                int result = sampleReader.read(inputWrapper, seekPosition);
                if (result == 1) { // RESULT_SEEK
                    // The embedded reader's requested position is turned into a file position by
                    // adding mdatOffset. For example, 40 with mdatOffset 108 becomes 148.
                    seekPosition.position += mdatOffset;
                }

                return result;
            } else if (state == STATE_END_OF_INPUT) {
                return -1;
            } else {
                // This is reached only if state holds a value outside the five defined states.
                throw new IllegalStateException();
            }
        }
    }

    @Override
    public boolean sniff(ExtractorInput input) {
        return d4.c_2.I((k_2) input, true);
    }

    @Override
    public void release() {
        // Only the reference to the embedded reader is dropped here. A later read in the sample
        // state would need seek to position 0 first, so that the reader is recreated.
        if (sampleReader != null) {
            sampleReader.getClass();
            sampleReader = null;
        }
    }
}
