/*
 * Integer update-stage codes: start 0, query finished 10, APK and native-library updating and
 * success 20 to 50, finished 60, custom error 99.
 */
package com.netease.ntunisdk.unifix.Share;

public class ShareCallbackCode {
    public static int UPDATE_STARTED = 0;
    public static int UPDATING_APK = 20;
    public static int UPDATING_SO = 30;
    public static int UPDATE_SUCCESS_APK = 40;
    public static int UPDATE_SUCCESS_SO = 50;
    public static int UPDATE_FINISHED = 60;
    public static int CUSTOM_UPDATE_ERROR = 99;
    public static int UPDATE_QUERY_FINISHED = 10;
}
