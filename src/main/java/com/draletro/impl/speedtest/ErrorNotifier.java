/*
 * Runnable that passes an error code and message to the estimator's listener; SpeedTestEstimator
 * posts it on the main executor with codes 100, 101 or 102.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ErrorNotifier implements Runnable {
    public final SpeedTestEstimator estimator;
    public final int errorCode;
    public final String errorMessage;

    public ErrorNotifier(SpeedTestEstimator speedTestEstimator, int i, String str) {
        this.estimator = speedTestEstimator;
        this.errorCode = i;
        this.errorMessage = str;
    }

    @Override
    public final void run() {
        SpeedTestEstimator speedTestEstimator = this.estimator;
        // Read at run time, so a listener removed before the task runs receives nothing.
        NetworkEstimateListener networkEstimateListener = speedTestEstimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onError(this.errorCode, this.errorMessage);
        }
    }
}
