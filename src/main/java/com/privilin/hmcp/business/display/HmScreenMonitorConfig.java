/*
 * Holds the enable flag and an ordered list of retry delays in milliseconds. getTimeout hands the
 * delays out one per call until the list runs out, and reset rewinds to the first entry.
 */
package com.privilin.hmcp.business.display;

import java.util.Arrays;

public class HmScreenMonitorConfig {

    public static final int TIME_OUT_COUNTS_LIMIT = -1;

    public static final int TIME_OUT_MIN = 1000; // 1000 毫秒

    public static final int ENABLE = 1;

    public static final int DISABLE = 0;

    private Integer[] timeout;

    private int timeoutIndex = 0;

    private int enable = DISABLE;

    private static final Integer[] DEFAULT_TIME_OUT = {3 * 1000, 3 * 1000, 3 * 1000};

    public HmScreenMonitorConfig() {
        setTimeout(DEFAULT_TIME_OUT);
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable == ENABLE;
    }

    /**
     * Stores the given array itself, not a copy, and restarts from its first entry; a null or
     * empty array falls back to three 3000 ms delays.
     */
    public void setTimeout(Integer[] arrays) {
        reset();
        if (arrays == null || arrays.length == 0) {
            this.timeout = DEFAULT_TIME_OUT;
        } else {
            this.timeout = arrays;
        }
    }

    /**
     * Each call consumes one entry: for {1000, 2000}, successive calls return 1000, 2000, then -1
     * until reset.
     */
    public int getTimeout() {
        if (timeout == null || timeout.length == 0) {
            return TIME_OUT_COUNTS_LIMIT;
        }

        if (timeoutIndex >= timeout.length) {
            return TIME_OUT_COUNTS_LIMIT;
        }

        int ret = timeout[timeoutIndex];
        timeoutIndex++;
        return ret;
    }

    public void reset() {
        timeoutIndex = 0;
    }

    @Override
    public String toString() {
        return "HmScreenMonitorConfig{"
                + "enable=" + enable
                + ", timeout=" + Arrays.toString(timeout)
                + ", timeoutIndex=" + timeoutIndex
                + '}';
    }
}
