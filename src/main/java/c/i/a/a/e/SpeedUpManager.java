/*
 * Process-wide speed-up flag, read and written from any thread. Turning it on also sets
 * SpeedLimiter's speed to 0.
 */
package c.i.a.a.e;

import lib.cloud.game.sdk.transfer.SpeedLimiter;

/**
 * The panel's "speed up" switch: on lifts the download speed limit.
 */
public final class SpeedUpManager {

    private static final SpeedUpManager INSTANCE = new SpeedUpManager();
    private volatile boolean speedUp;

    public static SpeedUpManager getInstance() {
        return INSTANCE;
    }

    public boolean isSpeedUp() {
        return speedUp;
    }

    public void setSpeedUp(boolean speedUp) {
        this.speedUp = speedUp;
        // Only the on-switch touches SpeedLimiter; turning the flag off leaves the limiter's speed
        // as it was.
        if (speedUp) {
            SpeedLimiter.getInstance().setSpeed(0);
        }
    }
}
