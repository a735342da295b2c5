package com.netease.ntunisdk.unifix_hotfix_library.util;

/**
 * The native-library patch state of this process, written by UniFixLoader at start and read by
 * the updater and its reports.
 */
public class SoUpdateFlag {
    public static boolean soUpdateFlag = false;
    public static int soVersionCodeOld = 0;
    public static int soVersionCode = 0;
    public static String newSoPath = null;
    public static String unityProjectRunningVer = null;
}
