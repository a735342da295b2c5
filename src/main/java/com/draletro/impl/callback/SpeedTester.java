package com.draletro.impl.callback;

import com.draletro.impl.speedtest.SpeedCallbackAdapter;

/**
 * Download speed tester. The estimator calls setTimeout(true) on timeout, and calls cancel then
 * removeListener on stop.
 */
public interface SpeedTester {

    public interface SpeedTestListener {
        void onDownloadProgress(int progress);

        void onDownloadSuccess(int averageSpeed);

        void onDownloadError();

        void onDownloadPause();

        void onRTSpeed(int speed);
    }

    void addListener(SpeedCallbackAdapter speedTestListener);

    void cancel();

    void removeListener(SpeedCallbackAdapter speedTestListener);

    void setTimeout(boolean timeout);

    void start();
}
