/*
 * Runnable that hands the estimator's shared result object to its listener once the download
 * finishes.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ResultNotifier implements Runnable {
    public final SpeedTestEstimator estimator;

    public ResultNotifier(SpeedTestEstimator speedTestEstimator) {
        this.estimator = speedTestEstimator;
    }

    @Override
    public final void run() {
        SpeedTestEstimator speedTestEstimator = this.estimator;
        NetworkEstimateListener networkEstimateListener = speedTestEstimator.listener;
        if (networkEstimateListener != null) {
            // Passes the result object as it stands when this runs, including the speed set just
            // before posting.
            networkEstimateListener.onResult(speedTestEstimator.result);
        }
    }
}
