// Stand-in for androidx.media3.common.audio.AudioManagerCompat.getAudioManager (media3-common).
package audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioUtils {
    private AudioUtils() {
    }

    public static AudioManager getAudioManager(Context context) {
        // Looks the service up on every call, where media3 caches the AudioManager.
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
