/*
 * Keeps the switch-params request URL in a static field that is picked from one of two fixed
 * addresses by testMode. The static block sets it when the class loads, and setTestMode recomputes
 * it only when the flag actually changes.
 */
package com.netease.cc.ccscreenlivesdk.session;

/**
 * URL
 */

public class ApiEndpoints {
    public static String url = "";
    public static boolean testMode = false;

    static {
        updateUrl();
    }

    public static void setTestMode(boolean flag) {
        if (flag != testMode) {
            testMode = flag;
            updateUrl();
        }
    }

    private static void updateUrl() {
        if (testMode) {
            url = "http://test.example:5566/api/getswitchparams?type=android";
        } else {
            url = "http://api.example/api/getswitchparams?type=android";
        }
    }
}
