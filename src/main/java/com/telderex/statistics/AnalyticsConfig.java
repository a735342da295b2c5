/*
 * Gates each call into the YiKeAnalytics library behind a one-time check that its class can be
 * loaded, so the app keeps running when that library is not packaged. Each public method calls
 * isEnable first and returns silently when the probe failed; the result is cached in a static
 * field for later calls.
 */
package com.telderex.statistics;

import android.app.Application;
import android.util.Log;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.analytics.YiKeAnalytics;

@SuppressWarnings("ConstantConditions")
public class AnalyticsConfig {
    private static final String TAG = "AnalyticsConfig";
    /**
     * Probe state: 0 means not yet checked, 1 means the library class loaded, 2 means loading it
     * failed.
     */
    private static int sAnalyticsInt;

    public static void disableDataCollect() {
        if (!isEnable()) {
            return;
        }

        YiKeAnalytics.disableDataCollect();
    }

    public static void enableDataCollect() {
        if (!isEnable()) {
            return;
        }

        YiKeAnalytics.enableDataCollect();
    }

    public static void initialize(Application application) {
        if (isEnable()) {
            YiKeAnalytics.init(application);
        }

        // Runs even when the library is absent; when present, collection is switched off right
        // after init and stays off until enableDataCollect is called.
        disableDataCollect();
    }

    public static boolean isEnable() {
        if (sAnalyticsInt == 0) {
            try {
                // Touching the class literal forces the class to be resolved, which throws an
                // Error such as NoClassDefFoundError when the library is missing, so Throwable is
                // caught rather than Exception.
                LogUtil.d(TAG, "clazz:" + YiKeAnalytics.class);
                sAnalyticsInt = 1;
            } catch (Throwable e) {
                Log.e(TAG, "YiKeAnalytics is not exist", e);
                sAnalyticsInt = 2;
            }
        }

        return sAnalyticsInt == 1;
    }

    public static void markLaunchApp() {
        if (!isEnable()) {
            return;
        }

        YiKeAnalytics.markLaunchApp();
    }

    public static void setClientAreaInfo(String clientIp, String areaName, String areaHost, String areaState, String version) {
        if (!isEnable()) {
            return;
        }

        YiKeAnalytics.setClientAreaInfo(clientIp, areaName, areaHost, areaState, version);
    }

    public static void setDebugMode(boolean debug) {
        if (!isEnable()) {
            return;
        }

        YiKeAnalytics.setDebugMode(debug);
    }

    public static void setUserProperties(String key, Object value) {
        if (!isEnable()) {
            return;
        }

        YiKeAnalytics.setUserProperties(key, value);
    }

    public static void setUserVariable(String key, Object value) {
        if (!isEnable()) {
            return;
        }

        YiKeAnalytics.setUserVariable(key, value);
    }
}
