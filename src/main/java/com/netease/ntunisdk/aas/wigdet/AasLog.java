/*
 * Routes all plugin logging through one shared Logger built with two tags, so debug and detail
 * calls from any widget land in the same logger. The formatted variants pass the format and
 * arguments on unchanged.
 */
package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.core.logs.Logger;

public final class AasLog {

    private static final Logger logger = new Logger("NeteaseAAS", "NeteaseAASDetail");

    public static void debug(String text) {
        logger.d(text);
    }

    public static void debugFormatted(String format, Object... args) {
        logger.d(format, args);
    }

    public static void detail(String text) {
        logger.detail(text);
    }

    public static void detailFormatted(String format, Object... args) {
        logger.detail(format, args);
    }

    public static void logException(Throwable t) {
        logger.logStackTrace(t);
    }
}
