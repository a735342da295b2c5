/*
 * Passes one real-time speed sample to the estimator's listener when run. The listener is read at
 * run time, so a listener cleared after posting gets nothing.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class RealTimeSpeedNotifier implements Runnable {
    public final SpeedTestEstimator estimator;
    public final int speed;

    public RealTimeSpeedNotifier(SpeedTestEstimator estimator, int speed) {
        this.estimator = estimator;
        this.speed = speed;
    }

    @Override
    public final void run() {
        NetworkEstimateListener networkEstimateListener = this.estimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onRTSpeed(this.speed);
        }
    }
}
