// Stand-in for androidx.media3.exoplayer.AudioBecomingNoisyManager.EventListener (media3-exoplayer).
package listeners;

public interface ListenerConfig {
    void onAudioBecomingNoisy();
}
