package com.netease.cc.common.log;

import java.util.Locale;

/**
 * One log call: its level, tag, time, thread, and the message template with its arguments.
 */
public class LogData {
    public int logLevel;
    public String tag;
    public long logTime;
    public long threadId;
    public String threadName;
    public Throwable throwable;
    public String messageTemp;
    public Object[] args;
    /** Set while the console line is still owed: the file appender prints it when it writes. */
    public boolean log2Console;

    public static LogData obtain(int logLevel, String tag, Throwable throwable, String messageTemp, Object... args) {
        LogData data = new LogData();
        data.logLevel = logLevel;
        data.tag = tag;
        data.throwable = throwable;
        data.messageTemp = messageTemp;
        data.args = args;
        data.logTime = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        data.threadId = thread.getId();
        data.threadName = thread.getName();
        return data;
    }

    /**
     * The template filled with the arguments (as it is when there are none, or they don't fit),
     * followed by the throwable's stack trace.
     */
    public String buildRealMessage() {
        String message = messageTemp == null ? "" : messageTemp;
        if (args != null && args.length > 0) {
            try {
                message = String.format(Locale.CHINA, message, args);
            } catch (Exception ignored) {
            }
        }
        if (throwable != null) {
            message = message + "\n" + android.util.Log.getStackTraceString(throwable);
        }
        return message;
    }
}
