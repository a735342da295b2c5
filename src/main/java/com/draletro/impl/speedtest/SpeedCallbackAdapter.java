/*
 * Forwards tester callbacks to the estimator. Each handled event is wrapped in a notifier and
 * posted to the main executor, so listener calls never run on the tester's thread. Error and pause
 * events are ignored.
 */
package com.draletro.impl.speedtest;

import android.util.Log;

import com.draletro.impl.callback.SpeedTester;
import com.draletro.impl.thread.ThreadPools;

public final class SpeedCallbackAdapter implements SpeedTester.SpeedTestListener {
    public final SpeedTestEstimator estimator;

    public SpeedCallbackAdapter(SpeedTestEstimator speedTestEstimator) {
        this.estimator = speedTestEstimator;
    }

    @Override
    public final void onDownloadProgress(int progress) {
        // The raw progress is scaled by 0.8 and offset, then truncated. Progress 0 gives
        // 19.999998f, which is cast to 19. Total is passed as the constant 2.
        ThreadPools.getMainExecutor().execute(new ProgressNotifier(this.estimator, (int) ((progress * 0.8f) + 19.999998f), 2));
    }

    @Override
    public final void onDownloadSuccess(int averageSpeed) {
        Log.d("NetWorkEstimator", "Dwonload success: " + averageSpeed);
        // The speed is stored in the shared result before the notifier is queued, so it is already
        // set when the main thread runs the notifier.
        this.estimator.result.setSpeed(averageSpeed);
        ThreadPools.getMainExecutor().execute(new ResultNotifier(this.estimator));
    }

    @Override
    public final void onRTSpeed(int speed) {
        Log.d("NetWorkEstimator", "RTSpeed: " + speed);
        ThreadPools.getMainExecutor().execute(new RealTimeSpeedNotifier(this.estimator, speed));
    }

    @Override
    public final void onDownloadError() {
    }

    @Override
    public final void onDownloadPause() {
    }
}
