package media;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import w1.G_2;
import w1.n_2;
import w1.o_2;
import w1.p;
import w1.r_2;
import w1.s_2;

/** Test output that records the tracks, samples and seek map an extractor gives. */
public final class FakeExtractorOutput implements p {
    public final Map<Integer, Track> tracks = new LinkedHashMap<>();
    public boolean tracksEnded;
    public s_2 seekMap;

    /** Runs the extractor over the input to its end; seeks are not expected here. */
    public static FakeExtractorOutput extract(n_2 extractor, o_2 input) throws IOException {
        FakeExtractorOutput output = new FakeExtractorOutput();
        extractor.b(output);
        r_2 seekPosition = new r_2();
        int result;
        do {
            result = extractor.d(input, seekPosition);
            if (result == 1) {
                throw new AssertionError("unexpected seek to " + seekPosition.a);
            }
        } while (result != -1);
        return output;
    }

    @Override
    public G_2 N(int id, int type) {
        return tracks.computeIfAbsent(id, key -> new Track(type));
    }

    @Override
    public void B() {
        tracksEnded = true;
    }

    @Override
    public void x(s_2 seekMap) {
        this.seekMap = seekMap;
    }

    public static final class Track implements G_2 {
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
        public int sampleData(o_2 input, int length, boolean allowEndOfInput) throws IOException {
            byte[] buffer = new byte[length];
            int count = input.read(buffer, 0, length);
            if (count == -1) {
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
