/*
 * Handles audio focus changes in one of two ways, chosen by the kind fixed at construction. Kind 0
 * returns without forwarding the change, and every other kind passes the focus change value to
 * AudioSwitchManager.a.
 */
package app.fenrerix.nativecall;

import android.media.AudioManager;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;

    public AudioFocusListener(int kind) {
        this.kind = kind;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        switch (this.kind) {
            case 0:
                Object lock = AudioRouteManager.lock;
                return;
            default:
                AudioSwitchManager.a(focusChange);
                return;
        }
    }
}
