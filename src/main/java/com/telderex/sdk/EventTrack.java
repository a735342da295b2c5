/*
 * Static facade over the statistics classes. initialize stores the application as context and sets
 * up StatisticsConfiguration. The setters and event methods then forward their arguments to
 * StatisticsConfiguration and AnalyticsEvent unchanged.
 */
package com.telderex.sdk;

import android.app.Application;
import android.os.Bundle;

import com.ralmevex.common.utils.ProcessUtil;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.base.YiKeApp;
import com.telderex.statistics.AnalyticsEvent;
import com.telderex.statistics.MicroAppUtils;
import com.telderex.statistics.StatisticsConfiguration;

public class EventTrack {

    /**
     * Same as the three-argument form with empty strings for id and key.
     */
    public static void initialize(Application app) {
        YiKeApp.setContext(app);
        StatisticsConfiguration.initialize(app, "", "");
    }

    public static void initialize(Application app, String id, String key) {
        YiKeApp.setContext(app);
        StatisticsConfiguration.initialize(app, id, key);
    }

    public static void appStart() {
        // Reads YiKeUtil.sContext rather than the Application given to initialize, so it depends
        // on that field being set; conversion stats are recorded only in the main process.
        if (ProcessUtil.isMainProcess(YiKeUtil.sContext)) {
            MicroAppUtils.conversionStatics();
        }
    }

    public static void setDebugMode(boolean debug) {
        StatisticsConfiguration.setDebugMode(debug);
    }

    public static void setUserGroup(int group) {
        StatisticsConfiguration.setUserGroup(group);
    }

    public static void setMicroType(int type) {
        StatisticsConfiguration.setMicroType(type);
    }

    public static void initUserVariable(String id, String code) {
        StatisticsConfiguration.setCustomer(id, code);
    }

    public static void setSdkFlowId(String appType) {
        StatisticsConfiguration.setSdkFlowId(appType);
    }

    public static void setNetworkType(String networkType) {
        StatisticsConfiguration.setNetworkType(networkType);
    }

    public static void markLaunchApp() {
        StatisticsConfiguration.markLaunchApp();
    }

    public static void enableDataCollect() {
        StatisticsConfiguration.enableDataCollect();
    }

    /**
     * Sends an event name alone; the Bundle overload adds parameters.
     */
    public static void event(String event) {
        AnalyticsEvent.event(event);
    }

    public static void event(String event, Bundle args) {
        AnalyticsEvent.event(event, args);
    }

}
