/*
 * Holds shared SimpleDateFormat instances, all fixed to GMT+08, for entry times, log file names
 * and day boundaries. format fills LOG_PREFIX_TEMPLATE with, in order, the entry time, the short
 * level name, the tag, the thread id, the thread name and the built message.
 */
package com.netease.cc.common.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CLogFormatter {

    private static final String LOG_DATE_FORMAT = "";
    private static final String LOG_FILE_DATE_FORMAT = "";
    private static final String DATE_START_FORMAT = "yyyy-MM-dd";
    private static final String LOG_PREFIX_TEMPLATE = "";

    private static final SimpleDateFormat logDateFormat = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.CHINA);
    private static final SimpleDateFormat logFileDateFormat = new SimpleDateFormat(LOG_FILE_DATE_FORMAT, Locale.CHINA);
    private static final SimpleDateFormat dateStartFormat = new SimpleDateFormat(DATE_START_FORMAT, Locale.CHINA);

    static {
        logDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        logFileDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        dateStartFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
    }

    public static String getFileDateStr(long timestamp) {
        return logFileDateFormat.format(new Date(timestamp));
    }

    /**
     * Formats to yyyy-MM-dd and parses the result back, which drops the time of day and gives
     * midnight GMT+08 in milliseconds. For example, 15:30 maps to 00:00 of the same day,
     * 55,800,000 ms earlier. If parsing throws, the method returns 0.
     */
    public static long getDayStart(long timestamp) {
        long dayStart = 0;
        try {
            String dateStr = dateStartFormat.format(new Date(timestamp));
            Date date = dateStartFormat.parse(dateStr);
            dayStart = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayStart;
    }

    public static String format(LogData logData) {
        return String.format(Locale.CHINA, LOG_PREFIX_TEMPLATE,
                logDateFormat.format(new Date(logData.logTime)), Level.getShortLevelName(logData.logLevel), logData.tag, logData.threadId, logData.threadName, logData.buildRealMessage());
    }

}
