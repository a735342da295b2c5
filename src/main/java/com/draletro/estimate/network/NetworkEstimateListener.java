package com.draletro.estimate.network;

/**
 * Hears how a network estimate goes, on the main thread.
 */
public interface NetworkEstimateListener {

    /** The area type of the dial point the speed-test service chose. */
    void onAreaType(String areaType);

    void onError(int code, String message);

    void onProgress(int progress, int step);

    /** One ping reply: its delay and the change from the reply before, in ms. */
    void onRTPing(int delayMs, int diffMs);

    /** The download speed now, in bytes per ms. */
    void onRTSpeed(int speed);

    void onResult(NetworkEstimateResult result);
}
