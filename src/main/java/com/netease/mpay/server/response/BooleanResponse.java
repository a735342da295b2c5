/*
 * Wraps a single Boolean result, so success may be null, unlike a primitive boolean.
 */
package com.netease.mpay.server.response;

public class BooleanResponse extends BaseResponse {
    public Boolean success;

    public BooleanResponse(Boolean success) {
        this.success = success;
    }
}
