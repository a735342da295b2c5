/*
 * Feature switches set per app id; init disables Wi-Fi start tips for one app.
 */
package com.telderex.micro.diff;

import com.telderex.micro.base.GConfig;

public class DiffFeature {
    public static boolean WIFI_START_TIPS = true;

    public static void init() {
        if ("i-dream-sky".equalsIgnoreCase(GConfig.getAppId())) {
            WIFI_START_TIPS = false;
        }
    }
}
