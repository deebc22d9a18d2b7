// Stand-in for media3's androidx.media3.exoplayer.audio.AudioSink.Listener.
package audio;

public interface AudioSinkListener {
    void onAudioTrackReleased();
}
