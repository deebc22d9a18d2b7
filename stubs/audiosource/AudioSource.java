// Stand-in for CameraX's androidx.camera.video.internal.audio.AudioSource: state and recording-callback fields (TaskRunnable id 17).
package audiosource;

import java.util.concurrent.Executor;

public class AudioSource {
    public Object state = 0;
    public Executor callbackExecutor;
    public Object recordingCallback;
}
