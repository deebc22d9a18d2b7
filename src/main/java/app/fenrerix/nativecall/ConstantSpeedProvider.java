package app.fenrerix.nativecall;

import R0.v_2;

/**
 * Reports one fixed speed for every position, and never reports a later change.
 */
public final class ConstantSpeedProvider implements v_2 {
    public final float speed;

    public ConstantSpeedProvider(float speed) {
        this.speed = speed;
    }

    // Unset time: the speed never changes.
    @Override
    public long t(long timeUs) {
        return -9223372036854775807L;
    }

    @Override
    public float r(long timeUs) {
        return this.speed;
    }
}
