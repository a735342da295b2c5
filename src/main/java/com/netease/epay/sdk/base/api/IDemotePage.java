package com.netease.epay.sdk.base.api;

/** A page whose business may be degraded to the web: it opens the web page given instead. */
public interface IDemotePage {
    void gotoH5(String url);
}
