package com.netease.loginapi;

/** One HTTP header. */
public interface HttpHeader {
    String getName();

    String getValue();
}
