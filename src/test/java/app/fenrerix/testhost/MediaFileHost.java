/*
 * Keeps fake media files in a static map keyed by path, shared by the shadows for MediaExtractor,
 * MediaMuxer, MediaCodec and Surface. A muxer collects tracks and samples, and on stop it sorts
 * them and stores them under its path. It also writes the sample bytes to the real file. An
 * extractor opened on that path walks the sorted samples, skipping tracks it has not selected. The
 * encoder shadow registers each input surface it creates; the surface shadow draws into a bitmap
 * of the codec's input size and queues it as a PNG key frame. The Extractor resetter clears the
 * file map between tests.
 */
package app.fenrerix.testhost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;

/**
 * Test host part: the device's media container and its surface encoder. What MediaMuxer writes to a path,
 * MediaExtractor reads back from it sample by sample, with each sample's time and sync flag; an encoder's input
 * surface gives canvases of the configured frame size and encodes each posted frame as a PNG key frame. Use with
 * {@code @Config(shadows = {MediaFileHost.Extractor.class, MediaFileHost.Muxer.class, MediaFileHost.Encoder.class,
 * MediaFileHost.EncoderSurface.class})}.
 */
public final class MediaFileHost {
    /**
     * One sample: track index, presentation time in microseconds, MediaExtractor-style flags and
     * its bytes; the array is kept as given.
     */
    public static final class Sample {
        public final int track;
        public final long timeUs;
        public final int flags;
        public final byte[] data;

        Sample(int track, long timeUs, int flags, byte[] data) {
            this.track = track;
            this.timeUs = timeUs;
            this.flags = flags;
            this.data = data;
        }
    }

    /**
     * Formats are indexed by track number, so a sample's track is a position in formats.
     */
    public static final class MediaFile {
        public final List<MediaFormat> formats = new ArrayList<>();
        /** All samples in file order: by time, then by track. */
        public final List<Sample> samples = new ArrayList<>();

        /**
         * Filters the samples of one track, keeping file order.
         */
        public List<Sample> track(int index) {
            List<Sample> list = new ArrayList<>();
            for (Sample sample : samples) if (sample.track == index) list.add(sample);
            return list;
        }
    }

    /**
     * Shared by every shadow and the static helpers; as a ConcurrentHashMap it throws on a null
     * path in get or put.
     */
    private static final Map<String, MediaFile> files = new ConcurrentHashMap<>();

    private MediaFileHost() {
    }

    /**
     * Returns null for a path nothing was stored under.
     */
    public static MediaFile file(String path) {
        return files.get(path);
    }

    /** A file with one track of {@code count} samples {@code stepUs} apart, every {@code syncEvery}th a sync sample. */
    public static void put(String path, MediaFormat format, int count, long stepUs, int syncEvery, byte fill)
            throws IOException {
        // For count 5, step 1000 and syncEvery 2, samples sit at 0, 1000, 2000, 3000 and 4000 us,
        // with sync flags on 0, 2000 and 4000. Each is 16 bytes of fill, and syncEvery must be
        // positive since the modulo throws on zero.
        MediaFile file = new MediaFile();
        file.formats.add(format);
        for (int i = 0; i < count; i++) {
            byte[] data = new byte[16];
            Arrays.fill(data, fill);
            file.samples.add(new Sample(0, i * stepUs, i % syncEvery == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0, data));
        }
        store(path, file);
    }

    private static void store(String path, MediaFile file) throws IOException {
        // Sorts by time, then track, the order the extractor walks. The same object stays in the
        // map, so later edits to it reach new extractors.
        file.samples.sort(Comparator.comparingLong((Sample s) -> s.timeUs).thenComparingInt(s -> s.track));
        files.put(path, file);
        // Overwrites the real file with the samples' bytes in order, so the path exists on disk
        // with the total sample length.
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (Sample sample : file.samples) out.write(sample.data);
        }
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        /**
         * Starts empty, so the track count is 0 before setDataSource.
         */
        private MediaFile file = new MediaFile();
        /**
         * Selected track indices in selection order, without repeats.
         */
        private final List<Integer> selected = new ArrayList<>();
        /**
         * Index into file.samples; current() moves it past samples of unselected tracks.
         */
        private int position;

        /**
         * The file map is static, so this clears every stored file between tests.
         */
        @Resetter
        public static void reset() {
            files.clear();
        }

        @Implementation
        protected void setDataSource(String path) throws IOException {
            MediaFile found = files.get(path);
            // An unknown path throws, and the extractor keeps the file it had.
            if (found == null) throw new IOException("Failed to instantiate extractor.");
            file = found;
        }

        @Implementation
        protected int getTrackCount() {
            return file.formats.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // Returns a copy, so a caller changing the format leaves the stored one as it was.
            return new MediaFormat(file.formats.get(index));
        }

        @Implementation
        protected void selectTrack(int index) {
            if (!selected.contains(index)) selected.add(index);
        }

        @Implementation
        protected void unselectTrack(int index) {
            // The cast makes List.remove drop the value rather than the element at that index.
            selected.remove((Integer) index);
        }

        /** Moves to the latest sync sample of a selected track at or before the time (SEEK_TO_PREVIOUS_SYNC). */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // For each selected track, trackUs starts at the track's first sample time and is
            // replaced by each sync sample at or before the target. The seek takes the earliest
            // such time over all tracks, and the mode is ignored. For sync samples at 0 and 2000
            // us, seeking to 3000 gives 2000. With no track selected, seekUs stays Long.MAX_VALUE
            // and position ends past the last sample.
            long seekUs = Long.MAX_VALUE;
            for (int track : selected) {
                long trackUs = -1;
                for (Sample sample : file.samples) {
                    if (sample.track != track) continue;
                    if (trackUs < 0) trackUs = sample.timeUs;
                    if (sample.timeUs <= timeUs && (sample.flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) trackUs = sample.timeUs;
                }
                if (trackUs >= 0) seekUs = Math.min(seekUs, trackUs);
            }
            // Position lands on the first sample of any track at or after that time; current()
            // then skips unselected ones.
            position = 0;
            while (position < file.samples.size() && file.samples.get(position).timeUs < seekUs) position++;
        }

        /**
         * Moves position forward as it skips, so even a read changes state; returns null past the
         * end.
         */
        private Sample current() {
            while (position < file.samples.size() && !selected.contains(file.samples.get(position).track)) position++;
            return position < file.samples.size() ? file.samples.get(position) : null;
        }

        @Implementation
        protected boolean advance() {
            // At the end it returns false without moving; otherwise it steps past the current
            // sample and reports whether another selected sample follows.
            if (current() == null) return false;
            position++;
            return current() != null;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            Sample sample = current();
            if (sample == null) return -1;
            // clear() first resets the limit to capacity so the sample fits. The buffer is left
            // with position at offset and limit just past the data, and the sample length is
            // returned, or -1 at the end.
            buffer.clear();
            buffer.position(offset);
            buffer.put(sample.data);
            buffer.limit(offset + sample.data.length);
            buffer.position(offset);
            return sample.data.length;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            Sample sample = current();
            return sample == null ? -1 : sample.track;
        }

        @Implementation
        protected long getSampleTime() {
            Sample sample = current();
            return sample == null ? -1 : sample.timeUs;
        }

        @Implementation
        protected int getSampleFlags() {
            Sample sample = current();
            return sample == null ? -1 : sample.flags;
        }

        @Implementation
        protected void release() {
        }
    }

    @Implements(android.media.MediaMuxer.class)
    public static class Muxer {
        private String path;
        private final MediaFile file = new MediaFile();
        private boolean started;
        private boolean stopped;

        @Implementation
        protected void __constructor__(String path, int format) throws IOException {
            // Replaces MediaMuxer's constructor: the file at the path is created or truncated at
            // once, and the format argument is ignored.
            this.path = path;
            new FileOutputStream(path).close();
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            // Tracks may be added only before start; the returned index is the track's position in
            // formats.
            if (started) throw new IllegalStateException("Muxer is not initialized.");
            file.formats.add(format);
            return file.formats.size() - 1;
        }

        @Implementation
        protected void setOrientationHint(int degrees) {
            if (started) throw new IllegalStateException("Can't set rotation degrees due to wrong state.");
        }

        @Implementation
        protected void start() {
            // Starting with no tracks fails.
            if (file.formats.isEmpty()) throw new IllegalStateException("Failed to start the muxer");
            started = true;
        }

        @Implementation
        protected void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            // Samples are accepted only between start and stop.
            if (!started || stopped) throw new IllegalStateException("writeSampleData() is called in invalid state");
            // Copies info.size bytes from info.offset of a duplicate, so the caller's buffer keeps
            // its own position and limit.
            byte[] data = new byte[info.size];
            ByteBuffer source = buffer.duplicate();
            source.position(info.offset);
            source.get(data);
            file.samples.add(new Sample(track, info.presentationTimeUs, info.flags, data));
        }

        @Implementation
        protected void stop() throws IOException {
            // Stop runs once. It stores the file under its path, replacing any earlier file there;
            // from then an extractor can open it.
            if (!started || stopped) throw new IllegalStateException("Can't stop due to wrong state.");
            stopped = true;
            store(path, file);
        }

        @Implementation
        protected void release() {
        }
    }

    /** An encoder whose input surface hands each posted frame in as a PNG key frame. */
    @Implements(MediaCodec.class)
    public static class Encoder extends ShadowMediaCodec {
        /**
         * Maps each input surface to the codec that created it, matching surfaces by instance;
         * synchronised for access from several threads.
         */
        static final Map<Surface, MediaCodec> surfaces = Collections.synchronizedMap(new IdentityHashMap<>());

        /**
         * The real MediaCodec this shadow belongs to.
         */
        @RealObject private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            // The surface itself is ordinary; its entry in surfaces is what makes EncoderSurface
            // route its frames to this codec.
            Surface surface = new Surface(new SurfaceTexture(0));
            surfaces.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // End of input is an empty buffer with the end-of-stream flag, queued like a frame, so
            // it also takes the next frame time.
            queue(codec, new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        /**
         * Buffers queued so far per codec, the end-of-stream buffer included; the count sets each
         * timestamp.
         */
        static final Map<MediaCodec, Integer> framesQueued = Collections.synchronizedMap(new IdentityHashMap<>());

        /** Stamps frames at the configured frame rate, as a device that keeps up does, so a slow machine trims none. */
        static void queue(MediaCodec codec, byte[] data, int flags) {
            // merge returns the new count, so the first frame gets index 0; at 30 fps, frame 3 is
            // stamped 3 * 1,000,000 / 30 = 100,000 us. The input format must carry a frame rate,
            // and a timeout of -1 waits for a free input buffer.
            int frame = framesQueued.merge(codec, 1, Integer::sum) - 1;
            long timeUs = frame * 1_000_000L / codec.getInputFormat().getInteger(MediaFormat.KEY_FRAME_RATE);
            int index = codec.dequeueInputBuffer(-1);
            codec.getInputBuffer(index).put(data);
            codec.queueInputBuffer(index, 0, data.length, timeUs, flags);
        }
    }

    @Implements(Surface.class)
    public static class EncoderSurface extends ShadowSurface {
        @RealObject private Surface surface;
        /**
         * The frame drawn between lockCanvas and unlockCanvasAndPost.
         */
        private Bitmap frame;

        @Implementation
        @Override
        protected Canvas lockCanvas(Rect dirty) {
            MediaCodec codec = Encoder.surfaces.get(surface);
            // Surfaces that no encoder created keep Robolectric's default behaviour.
            if (codec == null) return super.lockCanvas(dirty);
            MediaFormat format = codec.getInputFormat();
            // Each lock makes a new bitmap of the codec's input width and height, so every frame
            // starts blank.
            frame = Bitmap.createBitmap(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT),
                Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }

        @Implementation
        @Override
        protected void unlockCanvasAndPost(Canvas canvas) {
            MediaCodec codec = Encoder.surfaces.get(surface);
            if (codec == null) {
                super.unlockCanvasAndPost(canvas);
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect; the bytes are queued as a
            // key frame.
            frame.compress(Bitmap.CompressFormat.PNG, 100, png);
            Encoder.queue(codec, png.toByteArray(), MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }

        @Implementation
        @Override
        protected void release() {
            // Unregistering makes a later lockCanvas on this surface fall back to the default
            // shadow.
            Encoder.surfaces.remove(surface);
            super.release();
        }
    }
}
