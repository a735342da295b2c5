/*
 * A count together with a title and a content text.
 */
package com.netease.mpay.server.response;

public class StatusResponse2 extends BaseResponse {
    public int count;
    public String title, content;
}
