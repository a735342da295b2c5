/*
 * A single long timestamp, set by the constructor.
 */
package com.netease.mpay.server.response;

public class TimestampResponse extends BaseResponse {
    public long timestamp;

    public TimestampResponse(long timestamp) {
        this.timestamp = timestamp;
    }
}
