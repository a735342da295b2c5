/*
 * Writes each log entry straight to logcat with its level, tag and built message through
 * android.util.Log.println; flush and release do nothing.
 */
package com.netease.cc.common.log;

public class AndroidAppender implements Appender {
    @Override
    public void append(LogData logData) {
        android.util.Log.println(logData.logLevel, logData.tag, logData.buildRealMessage());
    }

    @Override
    public void flush(boolean sync) {

    }

    @Override
    public void release(boolean sync) {

    }
}
