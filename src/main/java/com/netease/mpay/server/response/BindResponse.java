/*
 * Bind result fields: a name, an idCard, an int status and a reason string.
 */
package com.netease.mpay.server.response;

public class BindResponse extends BaseResponse {
    public String name;
    public String idCard;
    public int status;
    public String reason;
}
