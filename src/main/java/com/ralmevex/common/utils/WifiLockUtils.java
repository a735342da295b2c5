package com.ralmevex.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiLockUtils {
    /**
     * Only one lock is tracked; a second acquire reuses it and holds it at most once.
     */
    private static WifiManager.WifiLock mWifiLock;

    public static void acquireWifiLock(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiLock == null) {
            mWifiLock = wifiMgr.createWifiLock("WifiLocKManager");
        }
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    public static void releaseWifiLock() {
        if (mWifiLock != null) {
            if (mWifiLock.isHeld()) {
                // Cleared only when it was held, so an unheld lock keeps its reference.
                mWifiLock.release();
                mWifiLock = null;
            }
        }
    }

}
