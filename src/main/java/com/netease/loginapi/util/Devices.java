/*
 * Reads device facts for the SDK: the model, the active network's kind and whether it is
 * connected, and an emulator guess based on Build strings.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class Devices {
    private Devices() {
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network, so the callers report "none" or
        // false instead of failing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "wifi", "mobile", another type's name, or "none". */
    public static String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Other connected types, such as Ethernet, fall through to the system's own type name.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName();
    }

    public static boolean networkValid(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isEmulator() {
        // Returns true when any one of these strings from stock emulator builds appears; the
        // goldfish and ranchu names refer to the emulator's virtual hardware.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
