/*
 * Holds one immutable name and value for a request parameter; toString joins them as "name=value"
 * without URL encoding and shows null as "null".
 */
package com.netease.payconfirm.widget.net;

public class BasicNameValuePair implements NameValuePair {
    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
