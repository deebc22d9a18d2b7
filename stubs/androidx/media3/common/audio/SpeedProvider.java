// Stand-in for media3's androidx.media3.common.audio.SpeedProvider.
package androidx.media3.common.audio;

public interface SpeedProvider {
    float getSpeed(long timeUs);

    long getNextSpeedChangeTimeUs(long timeUs);
}
