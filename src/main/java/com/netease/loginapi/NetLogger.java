/*
 * Debug logging under the NetDiagnose tag; a null message logs as "null".
 */
package com.netease.loginapi;

import android.util.Log;

public final class NetLogger {
    private NetLogger() {
    }

    public static void log(String message) {
        Log.d("NetDiagnose", String.valueOf(message));
    }
}
