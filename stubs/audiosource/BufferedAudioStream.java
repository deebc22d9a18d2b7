// Stand-in for CameraX's androidx.camera.video.internal.audio.BufferedAudioStream: the wrapped stream (TaskRunnable id 18) and buffer sizing (IntTaskRunnable kind 8, via media.BufferedAudioStream).
package audiosource;

import androidx.camera.video.internal.audio.AudioStreamImpl;

public class BufferedAudioStream {
    public final AudioStreamImpl stream;
    public int bufferSize;
    public final int frameSize;

    public BufferedAudioStream(AudioStreamImpl stream, int frameSize) {
        this.stream = stream;
        this.frameSize = frameSize;
    }
}
