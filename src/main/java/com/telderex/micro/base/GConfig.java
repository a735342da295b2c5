/*
 * Process-wide configuration store. It keeps static strings for app, business and access
 * identifiers, GID, config URL, orientation, device ids, customer and config path or content, plus
 * flags for debug, protocol, two device-id init states and gray mode. Each value is set and read
 * through a matching static setter and getter, with no validation, defaults, locking or
 * persistence. Callers must set values before others read them; an unset string reads as null and
 * an unset flag as false.
 */
package com.telderex.micro.base;

public class GConfig {

    /**
     * Fields are plain statics without volatile or locking, so a value set on one thread is not
     * guaranteed to be visible on another without outside synchronization.
     */
    private static String APP_ID;
    private static String BIZ_ID;
    private static String ACCESS_KEY;
    private static String ACCESS_KEY_SECRET;
    private static String GID;// 获取Yike内部GID
    private static String APP_CONFIG_URL;
    private static String ORIENTATION;
    private static String UDID;
    private static String OAID;
    private static String BIZ_TYPE;
    private static String CUSTOMER;
    private static String CONFIG_PATH;
    private static String CONFIG_CONTENT;

    /**
     * Named in member style but static like the rest, so setDebug changes it for the whole
     * process.
     */
    private static boolean mDebug;
    private static boolean IS_PROTOCOL;
    private static boolean IS_INIT_UDIDOAID;
    /**
     * Second device-id init flag, kept separate from IS_INIT_UDIDOAID and changed only through
     * setInitUdidOaid2.
     */
    private static boolean IS_INIT_UDIDOAID2;
    private static boolean sGrayEnable;

    /**
     * Gray mode is off until this is called with true; isGray returns the last value stored.
     */
    public static void setGrayEnable(boolean grayEnable){
        sGrayEnable = grayEnable;
    }

    public static boolean isGray() {
        return sGrayEnable;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static void setAppId(String appId) {
        APP_ID = appId;
    }

    public static String getBizId() {
        return BIZ_ID;
    }

    public static void setBizId(String bizId) {
        BIZ_ID = bizId;
    }

    public static String getAccessKey() {
        return ACCESS_KEY;
    }

    public static void setAccessKey(String accessKey) {
        ACCESS_KEY = accessKey;
    }

    public static String getAccessKeySecret() {
        return ACCESS_KEY_SECRET;
    }

    public static void setAccessKeySecret(String accessKeySecret) {
        ACCESS_KEY_SECRET = accessKeySecret;
    }

    public static String getGID() {
        return GID;
    }

    public static void setGID(String gID) {
        GID = gID;
    }

    public static String getAppConfigUrl() {
        return APP_CONFIG_URL;
    }

    public static void setAppConfigUrl(String appConfigUrl) {
        APP_CONFIG_URL = appConfigUrl;
    }

    public static String getOrientation() {
        return ORIENTATION;
    }

    public static void setOrientation(String orientation) {
        ORIENTATION = orientation;
    }

    public static String getUDID() {
        return UDID;
    }

    public static void setUDID(String uDID) {
        UDID = uDID;
    }

    public static String getOAID() {
        return OAID;
    }

    public static void setOAID(String oAID) {
        OAID = oAID;
    }

    public static String getBizType() {
        return BIZ_TYPE;
    }

    public static void setBizType(String bizType) {
        BIZ_TYPE = bizType;
    }

    public static String getCustomer() {
        return CUSTOMER;
    }

    public static void setCustomer(String customer) {
        CUSTOMER = customer;
    }

    public static String getConfigPath() {
        return CONFIG_PATH;
    }

    public static void setConfigPath(String configPath) {
        CONFIG_PATH = configPath;
    }

    public static String getConfigContent() {
        return CONFIG_CONTENT;
    }

    /**
     * Content is stored as given and separately from CONFIG_PATH; setting one does not change the
     * other.
     */
    public static void setConfigContent(String configContent) {
        CONFIG_CONTENT = configContent;

    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static void setDebug(boolean isDebug) {
        mDebug = isDebug;
    }

    public static boolean isProtocol() {
        return IS_PROTOCOL;
    }

    public static void setProtocol(boolean isProtocol) {
        IS_PROTOCOL = isProtocol;
    }

    public static boolean isInitUdidOaid() {
        return IS_INIT_UDIDOAID;
    }

    public static void setInitUdidOaid(boolean isInitUdidOaid) {
        IS_INIT_UDIDOAID = isInitUdidOaid;
    }

    public static boolean isInitUdidOaid2() {
        return IS_INIT_UDIDOAID2;
    }

    public static void setInitUdidOaid2(boolean isInitUdidOaid2) {
        IS_INIT_UDIDOAID2 = isInitUdidOaid2;
    }


}
