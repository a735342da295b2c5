// Stand-in for the vendor liveness-check SDK (not on Maven Central): with no camera frames to judge, a started check asks
// the user to look straight ahead and, as nothing passes, reports the time-out when its time runs out; without a
// token or preview it reports not ready.
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AliveDetector {
    private static AliveDetector instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable overTime = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onOverTime();
            }
        }
    };
    private DetectedListener listener;
    private NISCameraPreview preview;
    private String token;
    private long timeOut = 30000L;

    public static synchronized AliveDetector getInstance() {
        if (instance == null) {
            instance = new AliveDetector();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void init(Context context, NISCameraPreview preview, String token) {
        this.preview = preview;
        this.token = token;
    }

    public void setDetectedListener(DetectedListener listener) {
        this.listener = listener;
    }

    public void setSensitivity(int sensitivity) {
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public void startDetect() {
        handler.removeCallbacks(overTime);
        if (listener == null) {
            return;
        }
        if (preview == null || TextUtils.isEmpty(token)) {
            listener.onReady(false);
            return;
        }
        listener.onReady(true);
        listener.onActionCommands(new ActionType[]{ActionType.ACTION_STRAIGHT_AHEAD});
        handler.postDelayed(overTime, timeOut);
    }

    public void stopDetect() {
        handler.removeCallbacks(overTime);
    }

    public void destroy() {
        stopDetect();
        listener = null;
        preview = null;
    }
}
