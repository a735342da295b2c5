/*
 * Holds process-wide settings as static fields: an install-mode integer checked against MicroType
 * constants, flags for downloading, debug mode and playback speed, and which remote config-list
 * URL to use. Setters write the fields and getters read them without synchronization, so each read
 * sees whatever value was last set. The download directory is worked out from the Context passed
 * in on each call.
 */
package com.telderex.config;

import android.content.Context;

import java.io.File;

/**
 * 一些常用的设置，比如是否支持播放器加速
 */
public class YiKeConfig {

    /**
     * Defaults to 0 until setMicroType is called; every is...Install check compares against this
     * value.
     */
    private static int mMicroType;

    /**
     * Downloads start enabled; the debug, speed and gray flags start false.
     */
    private static boolean isDownloadEnable = true;

    private static boolean lpDebugMode = false;

    private static boolean sAdjustSpeedEnable = false;

    private static final String SDK_CONFIG_DEFAULT = "https://api-cfg.config-service.example:18116/v1/config/groove/33/yikesdk_config-default";

    private static final String CONFIG_LIST_URL = "https://api-cfg.config-service.example:18116/v1/config/groove/33/all_sdk_config";
    private static final String CONFIG_LIST_URL_GRAY = "https://api-cfg.config-service.example:18116/v1/config/groove/33/all_sdk_config-test";

    //是否使用灰度配置地址，可通过yike_sdk_gray命令切换
    private static boolean isSDKConfigGray = false;


    public static boolean isSupportOneInstall() {
        return mMicroType == MicroType.ONE_INSTALL;
    }

    public static boolean isOneOrTinkerInstall() {
        // True for either ONE_INSTALL or ONE_NEW_INSTALL, so it overlaps both isSupportOneInstall
        // and isSupportTinkerInstall.
        return mMicroType == MicroType.ONE_INSTALL || mMicroType == MicroType.ONE_NEW_INSTALL;
    }

    public static boolean isSupportTwoInstall() {
        return mMicroType == MicroType.TWO_INSTALL;
    }

    public static boolean isSupportTinkerInstall() {
        return mMicroType == MicroType.ONE_NEW_INSTALL;
    }

    public static void setMicroType(int microType) {
        mMicroType = microType;
    }

    public static int getMicroType() {
        return mMicroType;
    }

    public static void setDownloadEnable(boolean enable) {
        isDownloadEnable = enable;
    }

    public static boolean isDownloadEnable() {
        return isDownloadEnable;
    }

    public static void setLpDebugMode(boolean debugMode) {
        lpDebugMode = debugMode;
    }

    public static boolean lpDebugMode() {
        return lpDebugMode;
    }

    /**
     * 是否支持倍速
     */
    public static void enableAdjustSpeed(boolean enable) {
        sAdjustSpeedEnable = enable;
    }

    public static boolean isAdjustSpeedEnable() {
        return sAdjustSpeedEnable;
    }

    /**
     * 获取yike_sdk_config的默认地址
     */
    public static String getDefaultSDKConfig() {
        return SDK_CONFIG_DEFAULT;
    }

    /**
     * 获取下载游戏的路径
     */
    public static String getDownloadApkDir(Context ctx) {
        // getExternalCacheDir may return null; the internal cache is used then.
        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = ctx.getCacheDir();
        }
        // Only builds the path string; the games directory is not created here.
        return cacheDir + "/games";
    }

    /**
     * 获取配置列表的地址
     */
    public static String getConfigListUrl() {
        // Picked again on every call, e.g. after setSDKConfigGray(true) later calls return
        // CONFIG_LIST_URL_GRAY.
        return isSdkConfigGray() ? CONFIG_LIST_URL_GRAY : CONFIG_LIST_URL;
    }

    public static void setSDKConfigGray(boolean SDKConfigGray) {
        isSDKConfigGray = SDKConfigGray;
    }

    public static boolean isSdkConfigGray() {
        return isSDKConfigGray;
    }
}
