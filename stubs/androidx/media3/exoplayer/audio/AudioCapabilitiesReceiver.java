// Stand-in for media3 androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver (j = audio attributes,
// i = routed device, a() = current state passed on, b() = onNewAudioCapabilities).
package a1;

import java.util.List;

public abstract class e_2 {
    public Object j;
    public Object i;

    public abstract List a();

    public abstract void b(Object audioCapabilities);
}
