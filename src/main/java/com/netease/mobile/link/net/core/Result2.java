package com.netease.mobile.link.net.core;

/** One request's answer: success with data, or the service's (or network's) code and message. */
public final class Result2<T> {
    /** The request did not reach the service or its answer could not be read. */
    public static final int CODE_NETWORK = 3;

    public final boolean success;
    public final int code;
    public final String message;
    public final T data;

    public Result2(boolean success, int code, String message, T data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
