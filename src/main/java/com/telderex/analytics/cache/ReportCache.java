package com.telderex.analytics.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports that failed to send, kept in memory for the next retry.
 */
public class ReportCache {

    private static final ReportCache sInstance = new ReportCache();

    public final List<String> events = new ArrayList<>();

    public static ReportCache getInstance() {
        return sInstance;
    }
}
