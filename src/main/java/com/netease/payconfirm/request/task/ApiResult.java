package com.netease.payconfirm.request.task;

/**
 * A confirm server answer: success with its data, or an error code and message.
 */
public class ApiResult<Data> {
    public boolean success;
    public Data data;
    public int code;
    public String message;

    public ApiResult<Data> setError(int code, String message) {
        this.success = false;
        this.code = code;
        this.message = message;
        return this;
    }
}
