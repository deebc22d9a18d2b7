// Stand-in for CameraX's androidx.camera.video.internal.audio.AudioStreamImpl over android.media.AudioRecord
// (callback fields set by TaskRunnable id 18).
package androidx.camera.video.internal.audio;

import android.media.AudioRecord;
import audiosource.RecordingCallback;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioStreamImpl {
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean released = new AtomicBoolean(false);
    public final AudioRecord audioRecord;
    public Object callback;
    public Executor callbackExecutor;
    public RecordingCallback recordingCallback;

    public AudioStreamImpl(AudioRecord audioRecord) {
        this.audioRecord = audioRecord;
    }

    public void checkNotReleased() {
        if (released.get()) throw new IllegalStateException("AudioStream has been released.");
    }
}
