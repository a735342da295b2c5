/*
 * Declares a speed test that can be started, cancelled and flagged as timed out, plus listener
 * callbacks for download progress, download result, real-time speed and ping start and end.
 */
package com.draletro.impl.callback;

import com.draletro.impl.speedtest.SpeedCallbackAdapter;

public interface SpeedTester {

    public interface SpeedTestListener {
        void onDownloadProgress(int i);

        void onDownloadSuccess(int i);

        void onPingEnd();

        void onPingStart();

        void onRTSpeed(int i);
    }

    void addListener(SpeedCallbackAdapter speedTestListener);

    void cancel();

    void removeListener(SpeedCallbackAdapter speedTestListener);

    void setTimeout(boolean z);

    void start();
}
