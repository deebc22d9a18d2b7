// Stand-in for CameraX's androidx.camera.video.internal.encoder.EncoderImpl over android.media.MediaCodec: the state, inputs and codec calls its posted tasks use.
package encoder;

import android.media.MediaCodec;
import java.util.ArrayDeque;
import java.util.Queue;

public class CodecEncoder {
    public final String tag;
    public final MediaCodec mediaCodec;
    public int state;
    public Object input;
    public boolean skipSurfaceStop;
    public boolean stopOnSurfaceRemoval;
    public boolean codecKeptConfigured;
    public final Queue<Integer> freeInputIndices = new ArrayDeque<>();

    public CodecEncoder(String tag, MediaCodec mediaCodec) {
        this.tag = tag;
        this.mediaCodec = mediaCodec;
    }

    public void updateState(int state) {
        this.state = state;
    }

    public void start() {
        mediaCodec.start();
        updateState(2);
    }

    public void pause() {
        updateState(3);
    }

    public void reset() {
        mediaCodec.reset();
    }

    public void release() {
        mediaCodec.release();
        updateState(8);
    }

    /** Hands free input indices on; with no pending input requests they stay queued. */
    public void matchInputs() {
    }
}
