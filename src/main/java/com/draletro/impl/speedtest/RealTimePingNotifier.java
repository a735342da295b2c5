/*
 * Runnable that forwards a delay in milliseconds and a loss rate to the estimator's listener as a
 * real-time ping update.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class RealTimePingNotifier implements Runnable {
    public final int delayMs;
    public final SpeedTestEstimator estimator;
    public final int lossRate;

    public RealTimePingNotifier(SpeedTestEstimator speedTestEstimator, int i, int i2) {
        this.estimator = speedTestEstimator;
        this.delayMs = i;
        this.lossRate = i2;
    }

    @Override
    public final void run() {
        SpeedTestEstimator speedTestEstimator = this.estimator;
        // The listener is fetched at run time; if it is null the update is dropped.
        NetworkEstimateListener networkEstimateListener = speedTestEstimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onRTPing(this.delayMs, this.lossRate);
        }
    }
}
