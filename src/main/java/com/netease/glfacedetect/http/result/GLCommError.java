/*
 * Describes a failed request as an exception tagged with one Reason and an optional cause. The
 * static factories fix the reason and wrap whatever Throwable the failure produced, and
 * GLProtoResult reads the reason to choose its numeric code.
 */
package com.netease.glfacedetect.http.result;

/**
 * descript:通用的错误表示，能指明典型的错误
 * <p/>
 */
public class GLCommError extends Exception {

    public enum Reason {
        unspecific,
        network,// 网络问题
        timeout,// 超时
        http,// http码不符合
        json,// JSON解析失败
        url, // url格式错误
    }

    private final Reason reason;
    /**
     * Null for the no-arg constructor, unspecific() and json_root_not_object(). It is kept apart
     * from Exception's cause, and no message reaches super, so toString() shows only the class
     * name.
     */
    private Throwable throwable;

    public GLCommError() {
        this(Reason.unspecific, null);
    }

    /**
     * 构造函数
     */
    public GLCommError(Reason reason, Throwable throwable) {
        this.reason = reason;
        this.throwable = throwable;
    }

    /**
     * 获取错误原因
     */
    public final Reason getReason() {
        return reason;
    }

    /**
     * 获取异常
     */
    public Throwable getThrowable() {
        return throwable;
    }

    public static GLCommError unspecific() {
        return new GLCommError(Reason.unspecific, null);
    }

    public static GLCommError unspecific(Throwable throwable) {
        return new GLCommError(Reason.unspecific, throwable);
    }

    public static GLCommError network(Throwable throwable) {
        return new GLCommError(Reason.network, throwable);
    }

    public static GLCommError timeout(Throwable throwable) {
        return new GLCommError(Reason.timeout, throwable);
    }

    /**
     * The status code travels as the message of a new Throwable, e.g. 404 gives
     * getThrowable().getMessage() equal to "404".
     */
    public static GLCommError http_not_ok(int code) {
        return new GLCommError(Reason.http, new Throwable(String.valueOf(code)));
    }

    public static GLCommError json_malformed(Throwable throwable) {
        return new GLCommError(Reason.json, throwable);
    }

    public static GLCommError url_malformed(Throwable throwable) {
        return new GLCommError(Reason.url, throwable);
    }

    public static GLCommError json_root_not_object() {
        return new GLCommError(Reason.json, null);
    }

}
