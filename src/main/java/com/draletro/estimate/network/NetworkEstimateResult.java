package com.draletro.estimate.network;

/**
 * What an estimate measured: ping latency, jitter and loss, and the download speed.
 */
public class NetworkEstimateResult {
    private int averageLatencyMs;
    private int jitterMs;
    private float lossRate;
    private int speed;

    public int getAverageLatencyMs() {
        return averageLatencyMs;
    }

    public void setAverageLatencyMs(int averageLatencyMs) {
        this.averageLatencyMs = averageLatencyMs;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
    }

    /** Lost pings in percent. */
    public float getLossRate() {
        return lossRate;
    }

    public void setLossRate(float lossRate) {
        this.lossRate = lossRate;
    }

    /** Average download speed in bytes per ms. */
    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
