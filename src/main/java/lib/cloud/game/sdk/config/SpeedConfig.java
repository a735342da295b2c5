package lib.cloud.game.sdk.config;

/**
 * The download speed limits (bytes per second; 0 means no limit) used while the cloud game
 * plays: a start value, and a step up or down, kept within a floor and a ceiling.
 */
public final class SpeedConfig {

    private static final SpeedConfig INSTANCE = new SpeedConfig();

    private long initialSpeed = 512 * 1024L;
    private long minSpeed = 64 * 1024L;
    private long maxSpeed = 4 * 1024 * 1024L;
    private long step = 128 * 1024L;
    private long speedThreshold = 80L;

    public static SpeedConfig getInstance() {
        return INSTANCE;
    }

    public long getInitialSpeed() {
        return initialSpeed;
    }

    /**
     * Latency in ms above which the game counts as lagging.
     */
    public long getSpeedThreshold() {
        return speedThreshold;
    }

    public long increaseSpeed(long speed) {
        if (speed <= 0) {
            return initialSpeed;
        }
        return Math.min(speed + step, maxSpeed);
    }

    public long decreaseSpeed(long speed) {
        if (speed <= 0) {
            speed = initialSpeed;
        }
        return Math.max(speed - step, minSpeed);
    }
}
