/*
 * Gives Media3 one fixed playback speed for every position.
 */
package app.fenrerix.nativecall;

import androidx.media3.common.audio.SpeedProvider;

public final class ConstantSpeedProvider implements SpeedProvider {
    public final float speed;

    public ConstantSpeedProvider(float speed) {
        this.speed = speed;
    }

    // Unset time: the speed never changes.
    @Override
    public long getNextSpeedChangeTimeUs(long timeUs) {
        // This value equals Media3's C.TIME_UNSET, which is Long.MIN_VALUE + 1.
        return -9223372036854775807L;
    }

    @Override
    public float getSpeed(long timeUs) {
        return this.speed;
    }
}
