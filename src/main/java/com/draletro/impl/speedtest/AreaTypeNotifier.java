/*
 * Runnable that delivers the dial point's area type to the estimator's listener and is posted to
 * the main executor.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class AreaTypeNotifier implements Runnable {
    public final String areaType;
    public final SpeedTestEstimator estimator;

    public AreaTypeNotifier(SpeedTestEstimator speedTestEstimator, String str) {
        this.estimator = speedTestEstimator;
        this.areaType = str;
    }

    @Override
    public final void run() {
        SpeedTestEstimator speedTestEstimator = this.estimator;
        // The listener is read when the task runs, not when it is built, so clearing it first
        // drops the callback.
        NetworkEstimateListener networkEstimateListener = speedTestEstimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onAreaType(this.areaType);
        }
    }
}
