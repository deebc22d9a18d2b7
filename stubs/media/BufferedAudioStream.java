// Stand-in for CameraX's androidx.camera.video.internal.audio.BufferedAudioStream (same class as audiosource.BufferedAudioStream).
package media;

import androidx.camera.video.internal.audio.AudioStreamImpl;

public class BufferedAudioStream extends audiosource.BufferedAudioStream {
    public BufferedAudioStream(AudioStreamImpl stream, int frameSize) {
        super(stream, frameSize);
    }
}
