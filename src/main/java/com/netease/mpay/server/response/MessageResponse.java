/*
 * A single text message, set by the constructor.
 */
package com.netease.mpay.server.response;

public class MessageResponse extends BaseResponse {
    public String message;

    public MessageResponse(String msg) {
        this.message = msg;
    }
}
