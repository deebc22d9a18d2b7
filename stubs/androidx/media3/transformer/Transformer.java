// Stand-in for media3's androidx.media3.transformer.Transformer. It hands on to the framework's
// MediaExtractor/MediaMuxer: the clipped range of the source's tracks (without video when removed) is copied
// into an MP4 without re-encoding, so effects and the requested codecs are not applied; a speed provider
// retimes the samples. Listener callbacks run on the looper of the thread that called start, as in media3.
package androidx.media3.transformer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class Transformer {
    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {
        }

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        }
    }

    public static final class Builder {
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setAudioMimeType(String audioMimeType) {
            return this;
        }

        public Builder setVideoMimeType(String videoMimeType) {
            return this;
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            return new Transformer(new ArrayList<>(listeners));
        }
    }

    private final List<Listener> listeners;

    private Transformer(List<Listener> listeners) {
        this.listeners = listeners;
    }

    /**
     * A second start while an export is running just starts another thread here, whereas media3
     * throws IllegalStateException because only one export may run at a time.
     */
    public void start(EditedMediaItem item, String path) {
        // With no looper on the calling thread, the callbacks go to the main looper here; media3
        // instead uses the looper the Transformer was built on and throws IllegalStateException
        // when start is called from another thread.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler handler = new Handler(looper);
        Composition composition = new Composition(item);
        new Thread(() -> {
            try {
                long durationMs = export(item, path);
                ExportResult result = new ExportResult(durationMs, new File(path).length());
                handler.post(() -> {
                    for (Listener listener : listeners) listener.onCompleted(composition, result);
                });
            } catch (Throwable t) {
                ExportException e = new ExportException("Export failed", t);
                handler.post(() -> {
                    // The result passed to onError is empty here; in media3 it carries the export
                    // exception and what was measured before the failure.
                    for (Listener listener : listeners) listener.onError(composition, new ExportResult(0, 0), e);
                });
            }
        }, "transformer-stand-in").start();
    }

    private static long export(EditedMediaItem item, String path) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(item.mediaItem.uri.getPath());
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outTrack = new int[extractor.getTrackCount()];
            int maxInput = 1 << 20;
            for (int i = 0; i < outTrack.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean keep = mime != null && (mime.startsWith("audio/") || (mime.startsWith("video/") && !item.removeVideo));
                outTrack[i] = keep ? muxer.addTrack(format) : -1;
                if (keep) extractor.selectTrack(i);
                if (keep && format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInput = Math.max(maxInput, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            long startUs = item.mediaItem.clippingConfiguration.startPositionMs * 1000L;
            long endMs = item.mediaItem.clippingConfiguration.endPositionMs;
            long endUs = endMs == Long.MIN_VALUE ? Long.MAX_VALUE : endMs * 1000L;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(maxInput);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long lastUs = 0L;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0 || extractor.getSampleTime() > endUs) break;
                int track = outTrack[extractor.getSampleTrackIndex()];
                long timeUs = Math.max(0L, extractor.getSampleTime() - startUs);
                if (item.speedProvider != null) timeUs = (long) (timeUs / item.speedProvider.getSpeed(timeUs));
                info.set(0, size, timeUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(track, buffer, info);
                lastUs = Math.max(lastUs, timeUs);
                extractor.advance();
            }
            muxer.stop();
            return lastUs / 1000L;
        } finally {
            extractor.release();
            if (muxer != null) muxer.release();
        }
    }
}
