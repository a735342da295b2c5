/*
 * Relays hot-update events from callers to one registered MicroHotUpdateListener, held by a lazily
 * created process-wide singleton. Download events are forwarded at once on the caller's thread.
 * Install and patch events are posted to the main thread through AppExecutors. Each forward is
 * skipped while no listener is set, so events sent before setMicroHotUpdateListener, or after it
 * is given null, are dropped.
 */
package com.telderex.mario;

import android.os.Bundle;

import com.ralmevex.common.utils.AppExecutors;
import com.telderex.interfaces.MicroHotUpdateListener;

public class MicroListenerManager {

    /**
     * Only one listener is kept: setting a new one replaces the previous one, and setting null
     * turns all forwarding off.
     */
    public MicroHotUpdateListener mMicroHotUpdateListener;


    /**
     * This field is volatile so that the double-checked locking in getInstance hands other threads
     * a fully constructed instance.
     */
    private volatile static MicroListenerManager mInstance = null;

    private MicroListenerManager() {

    }


    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two racing threads from each creating an instance.
     */
    public static MicroListenerManager getInstance() {
        if (mInstance == null) {
            synchronized (MicroListenerManager.class) {
                if (mInstance == null) {
                    mInstance = new MicroListenerManager();
                }
            }
        }
        return mInstance;
    }


    public void setMicroHotUpdateListener(MicroHotUpdateListener microHotUpdateListener) {
        mMicroHotUpdateListener = microHotUpdateListener;
    }


    public void onDownloadAction(int status, Object args) {
        if (mMicroHotUpdateListener != null) {
            mMicroHotUpdateListener.onDownloadAction(status, args);
        }
    }


    public void onDownloadFailed(int status, int progress, String msg) {
        if (mMicroHotUpdateListener != null) {
            mMicroHotUpdateListener.onDownloadFailed(status, progress, msg);
        }
    }


    public void onDownloadSuccess(int progress, String path) {
        if (mMicroHotUpdateListener != null) {
            mMicroHotUpdateListener.onDownloadSuccess(progress, path);
        }
    }

    public void onDownloadRunning(float percent, long totalTime, long dataLen, int position) {
        if (mMicroHotUpdateListener != null) {
            mMicroHotUpdateListener.onDownloadRunning(percent, totalTime, dataLen, position);
        }
    }


    public void onDownloadStart() {
        if (mMicroHotUpdateListener != null) {
            mMicroHotUpdateListener.onDownloadStart();
        }
    }

    public void onDownloadStop() {
        if (mMicroHotUpdateListener != null) {
            mMicroHotUpdateListener.onDownloadStop();
        }
    }


    public void onSpeedUpdate(Bundle bundle) {
        if (mMicroHotUpdateListener != null) {
            mMicroHotUpdateListener.onSpeedUpdate(bundle);
        }
    }


    public void onInstalledApk() {
        // The listener is read when the posted task runs on the main thread, not when this method
        // is called, so a listener cleared in between receives nothing.
        AppExecutors.mainThread().execute(() -> {
            if (mMicroHotUpdateListener != null) {
                mMicroHotUpdateListener.onInstalledApk();
            }
        });
    }


    public void onInstallApkStart() {
        AppExecutors.mainThread().execute(() -> {
            if (mMicroHotUpdateListener != null) {
                mMicroHotUpdateListener.onInstallApkStart();
            }
        });
    }

    public void onApplyPatchStart(int status) {
        AppExecutors.mainThread().execute(() -> {
            if (mMicroHotUpdateListener != null) {
                mMicroHotUpdateListener.onApplyPatchStart(status);
            }
        });
    }


    public void onPatchSuccess(int arg) {
        AppExecutors.mainThread().execute(() -> {
            if (mMicroHotUpdateListener != null) {
                mMicroHotUpdateListener.onPatchSuccess(arg);
            }
        });
    }


    public void onPatchFailed(int code, String message) {
        AppExecutors.mainThread().execute(() -> {
            if (mMicroHotUpdateListener != null) {
                mMicroHotUpdateListener.onPatchFailed(code, message);
            }
        });
    }


}
