/*
 * A thin facade over AnalyticsConfig that the SDK calls to start analytics and attach user
 * properties and variables. initialize starts the library with collection off, tags channel and
 * package, and registers the lifecycle callbacks; enableDataCollect turns collection on. Most
 * setters forward to AnalyticsConfig and so do nothing when the library is absent.
 */
package com.telderex.statistics;

import android.app.Application;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NumberUtils;
import com.ralmevex.common.utils.SPUtils;

public class StatisticsConfiguration {
    private static final String TAG = "Statistics";
    private static final String KEY_LEGAL_CHECK = "yike_legal_check";

    public static void enableDataCollect() {
        AnalyticsConfig.enableDataCollect();
    }

    public static void initialize(Application application, String channelId, String channel) {
        AnalyticsConfig.initialize(application);

        // Channel fields are written only as a pair; if either is null or empty, neither is set.
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channel)) {
            AnalyticsConfig.setUserProperties("channel_id", channelId);
            AnalyticsConfig.setUserProperties("channel", channel);
        }

        // Despite the variable name, this holds the package name.
        String version = application.getPackageName();
        AnalyticsConfig.setUserProperties("package_name", version);

        // Registers the activity callbacks that emit app start and exit events; repeated
        // initialize calls do not register them twice.
        MicroAppUtils.globeAppStatics(application);
    }

    public static void markLaunchApp() {
        AnalyticsConfig.markLaunchApp();
    }

    public static void setAreaType(int areaType) {
        LogUtil.d(TAG, "setAreaType: " + areaType);
        AnalyticsConfig.setUserVariable("area_type", areaType);
    }

    public static void setClientAreaInfo(String clientIp, String areaName, String areaHost, String areaState, String version) {
        AnalyticsConfig.setClientAreaInfo(clientIp, areaName, areaHost, areaState, version);
    }

    /**
     * The customer id is converted with NumberUtils.toInt, so biz is sent as a number while
     * customer stays a string.
     */
    public static void setCustomer(String customerId, String customerName) {
        // 大客户Id
        AnalyticsConfig.setUserProperties("biz", NumberUtils.toInt(customerId));
        // 大客户名字
        AnalyticsConfig.setUserProperties("customer", customerName);
    }

    public static void setDebugMode(boolean debugMode) {
        LogUtil.d(TAG, "setDebugMode: " + debugMode);
        AnalyticsConfig.setDebugMode(debugMode);
    }

    public static void setFlowId(String flowId) {
        LogUtil.d(TAG, "setFlowId: " + flowId);
        AnalyticsConfig.setUserVariable("flow_id", flowId);
    }

    public static void setGameName(String gameName) {
        LogUtil.d(TAG, "setGameName: " + gameName);
        AnalyticsConfig.setUserProperties("game_name", gameName);
    }

    public static void setGid(String gid) {
        LogUtil.d(TAG, "setGid: " + gid);
        // ugid is sent as a number converted from the string id.
        AnalyticsConfig.setUserProperties("ugid", NumberUtils.toInt(gid));
    }

    public static void setGioBizId(String bizId) {
        LogUtil.d(TAG, "setGioBizId: " + bizId);
    }

    public static void setGioCustomer(String customer) {
        LogUtil.d(TAG, "setGioCustomer: " + customer);
    }

    public static void setGioGid(String ugid) {
        LogUtil.d(TAG, "setGioGid: " + ugid);
    }

    public static void setMicroType(int microType) {
        AnalyticsConfig.setUserProperties("micro_type", microType);
    }

    public static void setNetworkType(String netAct) {
        // Case-sensitive substring match: "wifi" gives 1, while "4g" or "WIFI" gives 2. A null
        // argument throws NullPointerException.
        AnalyticsConfig.setUserVariable("net_type", netAct.contains("wifi") ? 1 : 2);
    }

    public static void setSDKVersion(String version) {
        AnalyticsConfig.setUserProperties("sdk_version", version);
        // sdk_type is set to Android on each version update.
        AnalyticsConfig.setUserProperties("sdk_type", "Android");
    }

    public static void setSdkFlowId(String flowId) {
        LogUtil.d(TAG, "setSDKFlowId: " + flowId);
        AnalyticsConfig.setUserVariable("sdk_flow_id", flowId);
    }

    public static void setUserGroup(int userGroup) {
        AnalyticsConfig.setUserVariable("user_group", userGroup);
    }

    public static void setUserId(String userId) {
        LogUtil.d(TAG, "setUserId: " + userId);
        AnalyticsConfig.setUserVariable("uuid", userId);
        // Also saves the id under the uuid key through SPUtils, besides setting the analytics
        // variable.
        SPUtils.getInstance().put("uuid", userId);
    }
}
