package com.netease.epay.sdk.base.nighthawk;

import com.netease.epay.sdk.datac.soldier.SoldierHttp;

/**
 * Sends failure reports to the SDK's monitoring upload address, on the calling thread (a crash
 * report must be out before the process ends), and tells the callback how it went.
 */
public class NightHawkMonitor {
    private static final NightHawkMonitor INST = new NightHawkMonitor();

    public interface NightHawkCallback {
        void onFail();

        void onSuccess();
    }

    public static NightHawkMonitor getInst() {
        return INST;
    }

    public void report(NightHawkParams params, NightHawkCallback callback) {
        boolean sent = SoldierHttp.upload(params.toJson().toString(), true);
        if (callback != null) {
            if (sent) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        }
    }
}
