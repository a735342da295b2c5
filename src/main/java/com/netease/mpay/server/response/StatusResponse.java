/*
 * Status response whose code drives three checks: 0, 6 and 7 count as ok, 6 and 7 also count as
 * pending, and 4 counts as locked.
 */
package com.netease.mpay.server.response;

public class StatusResponse extends BaseResponse {
    public int code;
    public String message;
    public Integer subCode;

    public String detail;
    public boolean retryable;

    public boolean isOk() {
        return code == 0
                || 6 == code
                || 7 == code;
    }

    public boolean isPending() {
        return 6 == code || 7 == code;
    }

    public boolean isLocked() {
        return 4 == code;
    }
}
