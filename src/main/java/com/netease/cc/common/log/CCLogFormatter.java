/*
 * Turns one log call into a single text line. EclipseFormatter builds the formatted time followed
 * by "]", then the thread id, tag and thread name each in brackets, then the message, with any
 * stack trace on a new line. The time comes from a calendar set to GMT+08. For example, thread 12
 * named "main", tag "Net" and message "ok" give "<time>][12][Net][main]ok".
 */
package com.netease.cc.common.log;

import android.text.TextUtils;

import meltefen.ResourceHelper;
import meltefen.StringUtils2;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class CCLogFormatter {

    public abstract String format(Log.LEVEL level, String tag, String msg, Throwable throwable, long threadId, String threadName);


    public static class EclipseFormatter extends CCLogFormatter {

        @Override
        public String format(Log.LEVEL level, String tag, String msg, Throwable throwable, long threadId, String threadName) {
            String formatedMsg = "";
            // A null level or an empty tag or message yields an empty string instead of a line.
            if (level == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
                return formatedMsg;
            }
            StringBuffer sb = new StringBuffer();
            String dateFileFormat = "";
            StringBuilder logMsg = StringUtils2.newBuilder("");
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT+08"));

            sb.append(logMsg.append(ResourceHelper.formatDate(cal.getTime(), dateFileFormat)).append("]").toString());
            sb.append("[" + threadId + "]");
            sb.append("[" + tag + "]");
            sb.append("[" + threadName + "]");

            sb.append(msg);

            if (throwable != null) {
                sb.append(System.getProperty("line.separator"));
                sb.append(android.util.Log.getStackTraceString(throwable));
            }
            return sb.toString();
        }
    }

}
