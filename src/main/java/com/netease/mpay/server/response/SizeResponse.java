/*
 * A width and height pair, both given to the constructor.
 */
package com.netease.mpay.server.response;

public class SizeResponse extends BaseResponse {
    public int width;
    public int height;

    public SizeResponse(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
