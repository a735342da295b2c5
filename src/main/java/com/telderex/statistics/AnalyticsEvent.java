/*
 * Sends named analytics events, with an optional Bundle of custom properties, to YiKeAnalytics;
 * calls are dropped without error when AnalyticsConfig reports the library is unavailable.
 */
package com.telderex.statistics;

import android.os.Bundle;

import com.telderex.analytics.YiKeAnalytics;

public class AnalyticsEvent {
    private static final String TAG = "AnalyticsEvent";

    /**
     * @param eventId 事件的唯一标识ID。
     */
    public static void event(String eventId) {
        event(eventId, null);
    }

    /**
     * @param eventId    事件的唯一标识ID。
     * @param properties 自定义属性。
     */
    public static void event(String eventId, Bundle properties) {
        if (!AnalyticsConfig.isEnable()) {
            return;
        }

        YiKeAnalytics.logEvent(eventId, properties);
    }
}
