package com.netease.ntunisdk.core.model;

/**
 * A request that failed: no answer, or an answer the request does not take.
 */
public class ApiCallException extends RuntimeException {
    public final int errorCode;
    private final ApiError error;

    public ApiCallException(ApiError error) {
        super(error == null ? null : error.getReason());
        this.error = error;
        this.errorCode = error == null ? 0 : error.getCode();
    }

    public ApiError getError() {
        return error;
    }
}
