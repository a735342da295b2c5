/*
 * Tells whether the device has a connected active network.
 */
package com.netease.ntunisdk.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Utils {
    private Utils() {
    }

    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, a null ConnectivityManager, a null context or any exception all
            // count as not connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
