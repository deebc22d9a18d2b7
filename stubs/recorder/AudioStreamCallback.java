// Stand-in for CameraX's androidx.camera.video.internal.audio.AudioStream.AudioStreamCallback.
package recorder;

public interface AudioStreamCallback {
    void onSilenceStateChanged(boolean silenced);
}
