/*
 * Static logging front end. Each call wraps its level, tag, throwable and template in a LogData
 * and hands it to LOGGER.println, or queues it in PreLog when no logger is set. setLogger points
 * PreLog at the new logger and flushes the queue, so entries logged before setup are not lost.
 * release clears LOGGER, and later calls queue in PreLog again until the next setLogger.
 */
package com.netease.cc.common.log;

import android.text.TextUtils;

public class CLog {

    private static Logger LOGGER;
    /**
     * Index of the stack frame whose class name becomes the tag when none is given. It counts
     * runtime and CLog frames above the caller, so changing how the public methods chain into log
     * shifts which class it names; setStackDeep changes it globally.
     */
    private static int STACK_DEEP = 5;

    public static void setStackDeep(int deep) {
        STACK_DEEP = deep;
    }


    /**
     * A null logger installs nothing, and later calls keep queuing. The inner null check covers
     * LOGGER being cleared by release after the ActionLog was installed.
     */
    public static void setLogger(Logger printer) {
        LOGGER = printer;
        //预处理日志开始向printer控制台输出日志，并执行日志刷新
        if (LOGGER != null) {
            PreLog.setActionLog(new PreLog.ActionLog() {
                @Override
                public void log(LogData logData) {
                    if (LOGGER != null) {
                        LOGGER.println(logData);
                    }
                }
            });
            PreLog.flushPreLog();
        }
    }

    /**
     * @return the LOGGER
     */
    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * An explicit non-empty tag wins. Otherwise the class name at frame stackDeep is used, or
     * "tag" when the stack is too short to reach that frame.
     */
    private static String buildTag(String tag, int stackDeep) {

        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        if (stackElements.length > stackDeep) {
            return stackElements[stackDeep].getClassName();
        }
        return "tag";
    }

    static void log(int logLevel, String tag, Throwable e, String messageTemp, Object... args) {
        LogData logData = LogData.obtain(logLevel, buildTag(tag, STACK_DEEP), e, messageTemp, args);
        if (LOGGER != null) {
            LOGGER.println(logData);
        } else {
            PreLog.preLog(logData);
        }
    }

    static void log(int logLevel, String tag, String messageTemp, Object... args) {
        log(logLevel, tag, null, messageTemp, args);
    }


    /**
     * Lets callers that add their own wrapper frames choose a deeper frame for the derived tag.
     */
    static void log(int logLevel, int stackDeep, String tag, Throwable e, String messageTemp, Object... args) {
        LogData logData = LogData.obtain(logLevel, buildTag(tag, stackDeep), e, messageTemp, args);
        if (LOGGER != null) {
            LOGGER.println(logData);
        } else {
            PreLog.preLog(logData);
        }
    }

    /**
     * Levels 2 to 6 are verbose, debug, info, warn and error, the same numbers as
     * android.util.Log's VERBOSE to ERROR. Variants ending in t pass a null tag, so their tag
     * comes from the call stack.
     */
    public static void v(String tag, String messageTemp, Object... args) {
        log(2, tag, messageTemp, args);
    }

    public static void v(String tag, String messageTemp, Throwable e, Object... args) {
        log(2, tag, e, messageTemp, args);
    }

    public static void v(String tag, String msg) {
        log(2, tag, msg);
    }

    public static void v(String tag, Throwable e) {
        log(2, tag, e, "");
    }

    /**
     * The (Throwable) cast makes the call resolve to the overload that takes a Throwable, so msg
     * is the template and there are no arguments.
     */
    public static void vt(String msg) {
        log(2, null, (Throwable) null, msg);
    }

    public static void vt(String msg, Object... args) {
        log(2, null, null, msg, args);
    }

    public static void vt(String messageTemp, Throwable e, Object... args) {
        log(2, null, e, messageTemp, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(3, tag, msg, args);
    }

    public static void d(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void d(String tag, String messageTemp, Throwable e, Object... args) {
        log(3, tag, e, messageTemp, args);
    }

    public static void d(String tag, Throwable e) {
        log(3, tag, e, "");
    }

    public static void dt(String msg) {
        log(3, null, (Throwable) null, msg);
    }

    public static void dt(String msg, Object... args) {
        log(3, null, null, msg, args);
    }

    public static void dt(String messageTemp, Throwable e, Object... args) {
        log(3, null, e, messageTemp, args);
    }

    public static void i(String tag, String messageTemp, Object... args) {
        log(4, tag, messageTemp, args);
    }

    public static void i(String tag, String msg) {
        log(4, tag, msg);
    }

    public static void i(String tag, String messageTemp, Throwable e, Object... args) {
        log(4, tag, e, messageTemp, args);
    }

    public static void i(String tag, Throwable e) {
        log(4, tag, e, "");
    }

    public static void it(String msg) {
        log(4, null, (Throwable) null, msg);
    }

    public static void it(String msg, Object... args) {
        log(4, null, null, msg, args);
    }

    public static void it(String messageTemp, Throwable e, Object... args) {
        log(4, null, e, messageTemp, args);
    }

    public static void w(String tag, String messageTemp, Object... args) {
        log(5, tag, messageTemp, args);
    }

    public static void w(String tag, String msg) {
        log(5, tag, msg);
    }

    public static void w(String tag, String messageTemp, Throwable e, Object... args) {
        log(5, tag, e, messageTemp, args);
    }

    public static void w(String tag, Throwable e) {
        log(5, tag, e, "");
    }

    public static void wt(String msg) {
        log(5, null, (Throwable) null, msg);
    }

    public static void wt(String msg, Object... args) {
        log(5, null, (Throwable) null, msg, args);
    }

    public static void wt(String messageTemp, Throwable e, Object... args) {
        log(5, null, e, messageTemp, args);
    }

    public static void e(String tag, String messageTemp, Object... args) {
        log(6, tag, messageTemp, args);
    }

    public static void e(String tag, String msg) {
        log(6, tag, msg);
    }

    public static void e(String tag, String messageTemp, Throwable e, Object... args) {
        log(6, tag, e, messageTemp, args);
    }

    public static void e(String tag, Throwable e) {
        log(6, tag, e, "");
    }

    public static void et(String msg) {
        log(6, null, (Throwable) null, msg);
    }

    public static void et(String msg, Object... args) {
        log(6, null, null, msg, args);
    }

    public static void et(String messageTemp, Throwable e, Object... args) {
        log(6, null, e, messageTemp, args);
    }

    /**
     * Does nothing before setLogger or after release; entries in PreLog are not flushed here.
     */
    public static void flush(boolean sync) {
        if (LOGGER != null) {
            LOGGER.flush(sync);
        }
    }

    /**
     * LOGGER is cleared even when it was already null, so every call ends with logging routed back
     * to PreLog.
     */
    public static void release(boolean sync) {
        if (LOGGER != null) {
            LOGGER.release(sync);
        }
        LOGGER = null;
    }
}
