/*
 * Keeps the process-wide debug flag and picks the switch-config endpoint from it. The static block
 * sets url when the class loads. setDebugMode acts only on a real change: it refreshes url, tells
 * EnvSwitcher, then fetches the switches again.
 */
package com.netease.cc.newlive.utils;

import android.content.Context;

public class AppConfig2 {

    public static boolean debugMode = false;
    public static String version = "2.5.6";
    public static String url = "";

    static {
        updateUrl();
    }

    public static void setDebugMode(boolean debug, Context context) {
        // Calling again with the current value does nothing, so it starts no extra fetch.
        if (debug != debugMode) {
            debugMode = debug;
            updateUrl();
            EnvSwitcher.setDebugMode(debug);
            SwitcherConfig.getSwitcherConfig(context);
        }
    }

    private static void updateUrl() {
        if (AppConfig2.debugMode) {
            url = "https://vapi.dev.cc.163.com/api/getswitchparams?type=android";
        } else {
            url = "https://vapi.cc.163.com/api/getswitchparams?type=android";
        }
    }
}
