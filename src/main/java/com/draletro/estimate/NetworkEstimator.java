package com.draletro.estimate;

import com.draletro.estimate.network.NetworkEstimateListener;

/**
 * Measures the line to the cloud: the speed-test service names a dial point, which is pinged and
 * then downloaded from; progress and the result go to the listener.
 */
public interface NetworkEstimator {

    void init(String key);

    void init(String key, String uuid, String gameId);

    /** An estimate still running after this many milliseconds ends with an error. */
    void setMaxEstimateMs(long maxEstimateMs);

    void setNetworkEstimateListener(NetworkEstimateListener listener);

    void start();

    void stop();
}
