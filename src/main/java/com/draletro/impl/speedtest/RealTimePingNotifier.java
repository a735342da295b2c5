/*
 * Passes a real-time ping delay and loss rate to the estimator's listener when run. The listener
 * is read at run time, and a null listener drops the sample.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class RealTimePingNotifier implements Runnable {
    public final int delayMs;
    public final SpeedTestEstimator estimator;
    public final int lossRate;

    public RealTimePingNotifier(SpeedTestEstimator estimator, int delayMs, int lossRate) {
        this.estimator = estimator;
        this.delayMs = delayMs;
        this.lossRate = lossRate;
    }

    @Override
    public final void run() {
        NetworkEstimateListener networkEstimateListener = this.estimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onRTPing(this.delayMs, this.lossRate);
        }
    }
}
