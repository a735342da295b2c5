package com.netease.mobile.link.net.model;

/** Answer of the account check: the ticket the following requests carry. */
public final class TokenResult {
    public String ticket;
}
