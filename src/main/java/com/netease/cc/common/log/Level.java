/*
 * Maps an android.util.Log priority to the one-letter name used in log lines.
 */
package com.netease.cc.common.log;

/**
 * Log levels as android.util.Log numbers them (2 verbose to 7 assert).
 */
public class Level {

    public static String getShortLevelName(int level) {
        switch (level) {
            case 2:
                return "V";
            case 3:
                return "D";
            case 4:
                return "I";
            case 5:
                return "W";
            case 6:
                return "E";
            case 7:
                return "A";
            default:
                // Unknown numbers come back as digits, so 8 gives "8".
                return String.valueOf(level);
        }
    }
}
