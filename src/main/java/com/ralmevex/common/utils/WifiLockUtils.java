/*
 * Holds a single static Wi-Fi lock; each acquire creates and holds a new one, replacing the stored
 * reference.
 */
package com.ralmevex.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiLockUtils {
    private static WifiManager.WifiLock mWifiLock;

    public static void acquireWifiLock(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiMgr.createWifiLock("WifiLocKManager");
        mWifiLock.acquire();
    }

    public static void releaseWifiLock() {
        if (mWifiLock != null) {
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
                // Cleared only when a held lock is released; an unheld lock stays stored.
                mWifiLock = null;
            }
        }
    }

}
