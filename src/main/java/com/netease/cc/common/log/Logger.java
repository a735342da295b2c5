/*
 * Fans each log record out to a list of Appender objects, and passes flush and release on to each
 * of them in list order. Builder collects appenders for a standalone instance. create returns an
 * instance that shares the list of CLog's logger, so appenders added or cleared through any such
 * instance affect all of them.
 */
package com.netease.cc.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * CLog日志输出类
 */
public class Logger {
    // 用于输出日志的Appender列表
    private List<Appender> appenderList = new ArrayList<>();

    // 日志tag
    private String tag;

    private Logger(Builder builder) {
        // The builder's list is taken by reference, not copied, so later additions through that
        // builder appear here too.
        this.appenderList = builder.appenderList;
    }

    public List<Appender> getAppenderList() {
        return appenderList;
    }

    public void addAppender(Appender appender) {
        if (appender != null) {
            appenderList.add(appender);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * A new Logger is returned that uses the shared logger's appender list and has its own tag, so
     * each caller of create keeps its own tag.
     */
    public static Logger create(String tag) {
        Logger logger = new Builder().build();
        logger.appenderList = CLog.getLogger().appenderList;
        logger.tag = tag;
        return logger;
    }

    /** 日志输出 */
    protected void println(LogData logData) {
        // The list field is read into a local once, and each appender then receives the same
        // LogData in insertion order; a null list ends the call silently.
        List<Appender> list = appenderList;
        if (list == null) {
            return;
        }
        for (Appender appender : list) {
            appender.append(logData);
        }
    }

    /** 立即输出日志 */
    public void flush(boolean sync) {
        for (Appender appender : appenderList) {
            appender.flush(sync);
        }
    }

    /** 日志资源回收 */
    public void release(boolean sync) {
        for (Appender appender : appenderList) {
            appender.release(sync);
        }
        // After release the list is cleared, which also empties it for every Logger obtained from
        // create.
        appenderList.clear();
    }

    /**********************************************************************************************/

    public final static class Builder {
        private List<Appender> appenderList = new ArrayList<>();

        public Builder addAppender(Appender appender) {
            this.appenderList.add(appender);
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
