/*
 * Static front over one shared Logger tagged "UniSDK Core". Detail lines go under a separate tag
 * and show only when Logger.init found the app debuggable.
 */
package com.netease.ntunisdk.core.logs;


/**
 * The SDK core's own log lines.
 */
public final class LoggingCore {
    private static final Logger LOGGER = new Logger("UniSDK Core", "UniSDK CoreDetail");

    private LoggingCore() {
    }

    public static void d(String text) {
        LOGGER.d(text);
    }

    public static void detail(String text) {
        LOGGER.detail(text);
    }

    public static void logStacktrace(Throwable t) {
        LOGGER.logStackTrace(t);
    }
}
