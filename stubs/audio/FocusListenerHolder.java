// Stand-in for media3's AudioFocusRequestCompat.OnAudioFocusChangeListenerHandlerCompat, whose posted task calls the wrapped listener (IntTaskRunnable kind 4).
package audio;

import android.media.AudioManager;

public class FocusListenerHolder {
    public final AudioManager.OnAudioFocusChangeListener listener;

    public FocusListenerHolder(AudioManager.OnAudioFocusChangeListener listener) {
        this.listener = listener;
    }
}
