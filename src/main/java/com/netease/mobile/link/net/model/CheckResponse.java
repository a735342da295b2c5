package com.netease.mobile.link.net.model;

/** Answer of a check or verify: the phone concerned and a message to show. */
public final class CheckResponse {
    public String phone;
    public String title;

    public CheckResponse(String phone, String title) {
        this.phone = phone;
        this.title = title;
    }
}
