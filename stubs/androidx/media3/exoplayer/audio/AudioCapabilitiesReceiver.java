// Stand-in for media3 androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver (audioAttributes, routedDevice,
// a() = current state passed on, onNewAudioCapabilities).
package androidx.media3.exoplayer.audio;

import java.util.List;

public abstract class AudioCapabilitiesReceiver {
    public Object audioAttributes;
    public Object routedDevice;

    public abstract List a();

    public abstract void onNewAudioCapabilities(Object audioCapabilities);
}
