/*
 * A small wrapper that holds one tag and forwards each call to the CLog method of the same name
 * with that tag, so the tag is taken from the call stack only when it is null or empty. create
 * does the same as the constructor.
 */
package com.netease.cc.common.log;

/**
 * 记录带标签的日志。
 * 使用示例：
 * CLogger.create("hahaha").e("lalala");
 * 或者
 * CLogger L = CLogger.create("hahaha");
 * L.e("lalala");
 *
 */
public class CLogger {

    private String tag;

    public CLogger(String tag) {
        this.tag = tag;
    }

    public static CLogger create(String tag) {
        return new CLogger(tag);
    }

    public void v(String msg) {
        CLog.v(tag, msg);
    }

    public void v(String messageTemp, Object... args) {
        CLog.v(this.tag, messageTemp, args);
    }

    /**
     * The order changes here: CLog takes the tag, the template, the throwable and then the
     * arguments, and it puts the throwable on the LogData.
     */
    public void v(String messageTemp, Throwable e, Object... args) {
        CLog.v(this.tag, messageTemp, e, args);
    }

    public void d(String msg) {
        CLog.d(tag, msg);
    }

    public void d(String messageTemp, Object... args) {
        CLog.d(this.tag, messageTemp, args);
    }

    public void d(String messageTemp, Throwable e, Object... args) {
        CLog.d(this.tag, messageTemp, e, args);
    }

    public void i(String msg) {
        CLog.i(tag, msg);
    }

    public void i(String messageTemp, Object... args) {
        CLog.i(this.tag, messageTemp, args);
    }

    public void i(String messageTemp, Throwable e, Object... args) {
        CLog.i(this.tag, messageTemp, e, args);
    }

    public void w(String msg) {
        CLog.w(tag, msg);
    }

    public void w(String messageTemp, Object... args) {
        CLog.w(this.tag, messageTemp, args);
    }

    public void w(String messageTemp, Throwable e, Object... args) {
        CLog.w(this.tag, messageTemp, e, args);
    }

    /**
     * With a single string argument this overload is chosen, and it uses CLog's two-argument form
     * with no template arguments.
     */
    public void e(String msg) {
        CLog.e(tag, msg);
    }

    public void e(String messageTemp, Object... args) {
        CLog.e(this.tag, messageTemp, args);
    }

    public void e(String messageTemp, Throwable e, Object... args) {
        CLog.e(this.tag, messageTemp, e, args);
    }
}
