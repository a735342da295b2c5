/*
 * Ping listener tied to one estimator, created per run and passed to the ping task.
 */
package com.draletro.impl.speedtest;

import com.draletro.impl.ping.PingManager;

public final class PingResultHandler implements PingManager.PingListener {
    public final SpeedTestEstimator estimator;

    public PingResultHandler(SpeedTestEstimator speedTestEstimator) {
        this.estimator = speedTestEstimator;
    }
}
