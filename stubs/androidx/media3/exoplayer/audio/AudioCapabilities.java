// Stand-in for media3 androidx.media3.exoplayer.audio.AudioCapabilities (b = getCapabilitiesInternal).
package a1;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class b_2 {
    private b_2() {
    }

    public static Object b(Context context, Intent intent, Object audioAttributes, Object routedDevice, List current) {
        throw new UnsupportedOperationException("media3 audio capabilities are not part of this app");
    }
}
