package com.netease.payconfirm.widget.net;

/**
 * A request parameter.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
