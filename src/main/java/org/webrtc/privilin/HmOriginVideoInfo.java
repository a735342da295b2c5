/*
 * Collects video playback statistics for one report. Frame rates and variances are stored as they
 * are set. Freeze and jank counts and durations are running totals wrapped in TimeDiffStatistics,
 * so their growth per second can be derived. getReportString joins both kinds into one
 * pipe-separated line.
 */
package org.webrtc.privilin;

public class HmOriginVideoInfo {
    /**
     * Keeps the latest total, the previous total and the time the latest was set. Only the
     * enclosing class can create one, and a new one starts at 0, timed from its construction.
     */
    public static class TimeDiffStatistics {
        /**
         * 累计总数
         */
        private long value;
        private long lastValue;
        private long lastUpdateTime = System.currentTimeMillis();

        private TimeDiffStatistics() {
        }

        /**
         * Scales the change between the last two totals to one second. It measures time from the
         * last set up to now, never less than 1000 ms. Going from 4 to 10 gives 6 if that set was
         * 500 ms ago and 2 if it was 3000 ms ago. A negative total yields -1.
         */
        public long getDiffValuePerSec() {
            if (value < 0) {
                return -1;
            }
            final long timeDiff = Math.max(System.currentTimeMillis() - lastUpdateTime, 1000);
            return 1000 * (value - lastValue) / timeDiff;
        }

        public long getDiff() { return value - lastValue; }

        public long getValue() { return value; }

        /**
         * Each call shifts the current total into lastValue, so setting the same total twice makes
         * the next difference 0.
         */
        public void setValue(long value) {
            lastUpdateTime = System.currentTimeMillis();
            lastValue = this.value;
            this.value = value;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

    }

    private final TimeDiffStatistics freezeCount = new TimeDiffStatistics();
    private final TimeDiffStatistics jankCount = new TimeDiffStatistics();
    private final TimeDiffStatistics freezeDuration = new TimeDiffStatistics();
    private final TimeDiffStatistics jankDuration = new TimeDiffStatistics();

    private int frameRateDecode;
    private int frameRateRendered;

    private int frameRateReceived;
    private int decodeVariance;
    private int renderVariance;

    public void setFrameRateDecode(int frameRateDecode) {
        this.frameRateDecode = frameRateDecode;
    }
    public void setFrameRateRendered(int frameRateRendered) {
        this.frameRateRendered = frameRateRendered;
    }

    public void setFreezeCount(long freezeCount) {
        this.freezeCount.setValue(freezeCount);
    }

    public long getFreezeCountPerSec() {
        return this.freezeCount.getDiffValuePerSec();
    }

    public void setJankCount(long jankCount) {
        this.jankCount.setValue(jankCount);
    }

    public long getJankCountPerSec() {
        return this.jankCount.getDiffValuePerSec();
    }

    /**
     * freeze+jank
     */
    public long getJankDurationPerSec() {
        // A negative total in either duration yields -1 rather than a partial sum.
        if (jankDuration.getDiffValuePerSec() < 0 || freezeDuration.getDiffValuePerSec() < 0) {
            return -1;
        }
        return jankDuration.getDiffValuePerSec() + freezeDuration.getDiffValuePerSec();
    }

    public void setFreezeDuration(long freezeDuration) {
        this.freezeDuration.setValue(freezeDuration);
    }

    public void setJankDuration(long jankDuration) {
        this.jankDuration.setValue(jankDuration);
    }

    public void setDecodeVariance(int decodeVariance){
        this.decodeVariance = decodeVariance;
    }

    public void setRenderVariance(int renderVariance){
        this.renderVariance = renderVariance;
    }

    public void setFrameRateReceived(int frameRateReceived) {
        this.frameRateReceived = frameRateReceived;
    }

    public String getReportString() {
        // The combined total of freeze and jank durations. If either is negative, -1 is reported.
        long duration = freezeDuration.getValue() + jankDuration.getValue();
        if (freezeDuration.getValue() < 0 || jankDuration.getValue() < 0) {
            duration = -1;
        }
        // After the leading pipe, the fields run: received, decoded and rendered frame rates;
        // freeze and jank count totals; combined duration; decode and render variance; then freeze
        // count, jank count and duration per second.
        return "|"+ frameRateReceived + "|" + frameRateDecode + "|" + frameRateRendered + "|" +
                freezeCount.getValue() +"|"+ jankCount.getValue() + "|" + duration + "|" + decodeVariance
                +"|"+ renderVariance + "|" + getFreezeCountPerSec() + "|" + getJankCountPerSec() + "|"
                + getJankDurationPerSec();
    }
}
