package com.netease.mobile.link.net.model;

/**
 * Answer of a bind: status 1 means a further step is needed, of the given type (1 retype the
 * former phone, 2 SMS-verify it, else confirm it); otherwise the phone is linked.
 */
public final class BindResult {
    public int status;
    public int type;
    public String mobile;
}
