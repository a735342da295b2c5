package com.netease.mpay.widget.net;

/**
 * Name and value pair of a request parameter.
 */
public interface Endpoint {
    String getName();
    String getValue();
}
