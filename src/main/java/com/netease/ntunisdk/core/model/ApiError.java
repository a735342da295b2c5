/*
 * An error code with its reason text, as carried by ApiCallException. The no-arg form means code 0
 * with an empty reason.
 */
package com.netease.ntunisdk.core.model;

public class ApiError {
    private final int code;
    private final String reason;

    public ApiError() {
        this(0, "");
    }

    public ApiError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
