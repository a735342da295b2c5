/*
 * Both switches start off, and these two methods can only turn them on, never off.
 */
package com.netease.epay.brick.guard;

/** The guard library's log switches. */
public class LogUtil {
    private static boolean debug;
    private static boolean open;

    public static void DEBUG_LOG() {
        debug = true;
    }

    public static void openLog() {
        open = true;
    }

}
