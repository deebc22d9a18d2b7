/*
 * Collects what an extractor emits so tests can assert on it: track gives one Track per id, each
 * Track buffers its sample bytes and keeps one row per sample, and endTracks and seekMap are
 * recorded in fields. The static extract drives an extractor from init to end of input against a
 * fresh instance.
 */
package media;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;

/** Test output that records the tracks, samples and seek map an extractor gives. */
public final class FakeExtractorOutput implements ExtractorOutput {
    /**
     * Insertion-ordered and keyed by track id; a repeated id returns the existing Track, keeping
     * the type given first.
     */
    public final Map<Integer, Track> tracks = new LinkedHashMap<>();
    public boolean tracksEnded;
    public SeekMap.Unseekable seekMap;

    /** Runs the extractor over the input to its end; seeks are not expected here. */
    public static FakeExtractorOutput extract(Extractor extractor, ExtractorInput input) throws IOException {
        FakeExtractorOutput output = new FakeExtractorOutput();
        extractor.init(output);
        PositionHolder seekPosition = new PositionHolder();
        int result;
        do {
            result = extractor.read(input, seekPosition);
            // Result 1 is media3's seek request and -1 its end of input; this input cannot
            // reposition, so a seek fails the test, and any other result loops for another read.
            if (result == 1) {
                throw new AssertionError("unexpected seek to " + seekPosition.position);
            }
        } while (result != -1);
        return output;
    }

    @Override
    public TrackOutput track(int id, int type) {
        return tracks.computeIfAbsent(id, key -> new Track(type));
    }

    @Override
    public void endTracks() {
        tracksEnded = true;
    }

    @Override
    public void seekMap(SeekMap.Unseekable seekMap) {
        this.seekMap = seekMap;
    }

    public static final class Track implements TrackOutput {
        public final int type;
        public Q0.q_2 format;
        public final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /** One {timeUs, flags, size, offset} entry per sample. */
        public final List<long[]> samples = new ArrayList<>();

        Track(int type) {
            this.type = type;
        }

        @Override
        public void format(Q0.q_2 format) {
            this.format = format;
        }

        @Override
        public int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws IOException {
            byte[] buffer = new byte[length];
            // A single read call, so fewer than length bytes may be taken; the returned count
            // tells the extractor how much was consumed.
            int count = input.read(buffer, 0, length);
            if (count == -1) {
                // End of input is an error unless the extractor said the stream may end here.
                if (!allowEndOfInput) {
                    throw new EOFException();
                }
                return -1;
            }
            data.write(buffer, 0, count);
            return count;
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset) {
            samples.add(new long[] {timeUs, flags, size, offset});
        }
    }
}
