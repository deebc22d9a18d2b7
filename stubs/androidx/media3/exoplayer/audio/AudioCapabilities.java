// Stand-in for media3 androidx.media3.exoplayer.audio.AudioCapabilities (getCapabilitiesInternal).
package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class AudioCapabilities {
    private AudioCapabilities() {
    }

    /**
     * Always throws, unlike media3, which returns the device's audio capabilities.
     */
    public static Object getCapabilitiesInternal(Context context, Intent intent, Object audioAttributes, Object routedDevice, List current) {
        throw new UnsupportedOperationException("media3 audio capabilities are not part of this app");
    }
}
