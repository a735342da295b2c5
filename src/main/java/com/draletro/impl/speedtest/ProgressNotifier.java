/*
 * Runnable that posts a progress pair to the estimator's listener; SpeedCallbackAdapter builds it
 * from download progress with the total fixed at 2.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ProgressNotifier implements Runnable {
    public final int current;
    public final SpeedTestEstimator estimator;
    public final int total;

    public ProgressNotifier(SpeedTestEstimator speedTestEstimator, int i, int i2) {
        this.estimator = speedTestEstimator;
        this.current = i;
        this.total = i2;
    }

    @Override
    public final void run() {
        SpeedTestEstimator speedTestEstimator = this.estimator;
        // Looked up when run, so the listener current at delivery time is used.
        NetworkEstimateListener networkEstimateListener = speedTestEstimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onProgress(this.current, this.total);
        }
    }
}
