/*
 * Passes a progress pair to the estimator's listener when run. The listener is read at run time,
 * so a null listener at that moment drops the update.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ProgressNotifier implements Runnable {
    /**
     * Already scaled by the adapter; total is passed through unchanged.
     */
    public final int current;
    public final SpeedTestEstimator estimator;
    public final int total;

    public ProgressNotifier(SpeedTestEstimator estimator, int current, int total) {
        this.estimator = estimator;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        NetworkEstimateListener networkEstimateListener = this.estimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onProgress(this.current, this.total);
        }
    }
}
