package com.netease.ntunisdk.core.network;

/**
 * An HTTP answer: its status code and body.
 */
public class UrlResponse {
    public final int code;
    public final byte[] content;

    public UrlResponse(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }
}
