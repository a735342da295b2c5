/*
 * Passes an area type to the estimator's listener as a Runnable. It reads the listener when it
 * runs, not when it is built, so a listener cleared before then receives nothing.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class AreaTypeNotifier implements Runnable {
    public final String areaType;
    public final SpeedTestEstimator estimator;

    public AreaTypeNotifier(SpeedTestEstimator estimator, String areaType) {
        this.estimator = estimator;
        this.areaType = areaType;
    }

    @Override
    public final void run() {
        NetworkEstimateListener networkEstimateListener = this.estimator.listener;
        if (networkEstimateListener != null) {
            networkEstimateListener.onAreaType(this.areaType);
        }
    }
}
