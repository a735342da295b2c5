package com.netease.cc.common.log;

/**
 * One place that log lines go to.
 */
public interface Appender {
    void append(LogData logData);

    void flush(boolean sync);

    void release(boolean sync);
}
