/*
 * Passes an error code and message to the estimator's listener when the Runnable runs on the main
 * executor. The listener is read at run time, and a null listener drops the error silently.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ErrorNotifier implements Runnable {
    public final SpeedTestEstimator estimator;
    /**
     * The estimator posts 100, 101 or 102 here, picked by the step that failed or timed out.
     */
    public final int errorCode;
    public final String errorMessage;

    public ErrorNotifier(SpeedTestEstimator estimator, int errorCode, String errorMessage) {
        this.estimator = estimator;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        NetworkEstimateListener networkEstimateListener = this.estimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onError(this.errorCode, this.errorMessage);
        }
    }
}
