// Stand-in for CameraX's AudioStreamImpl.AudioRecordingApi29Callback.
package audiosource;

import android.media.AudioManager;
import androidx.camera.video.internal.audio.AudioStreamImpl;

/**
 * Overrides nothing here, while CameraX's callback reports silencing changes.
 */
public class RecordingCallback extends AudioManager.AudioRecordingCallback {
    public final AudioStreamImpl stream;

    public RecordingCallback(AudioStreamImpl stream) {
        this.stream = stream;
    }
}
