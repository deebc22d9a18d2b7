// Stand-in for media3's androidx.media3.exoplayer.audio.DefaultAudioSink: the shared release-executor state (TaskRunnable id 14).
package audiosink;

import java.util.concurrent.ExecutorService;

public final class AudioOutput {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;

    private AudioOutput() {
    }
}
