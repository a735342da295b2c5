// Stand-in for the NGPush SDK (vendor push client): alarm constants.
package com.netease.push.utils;

public class PushConstants {
    /** Bit of a day of the month (1 to 31) in a month-repeat mask; other days give 0. */
    public static int MONTH_DAY(int day) {
        return day >= 1 && day <= 31 ? 1 << (day - 1) : 0;
    }
}
