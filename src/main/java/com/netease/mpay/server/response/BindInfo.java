package com.netease.mpay.server.response;

/**
 * The real-name identity a login reply carries (name and id card), with the message and page the
 * user is shown about it.
 */
public class BindInfo {
    public String name;
    public String idCard;
    public String message;
    public String url;
}
