package com.netease.mpay.widget.net;

import java.io.Serializable;

/**
 * An Endpoint holding a parameter name and its value. The name is
 * required, but the value may be null.
 */
public class SimpleNameValuePair implements Endpoint, Serializable {

    private final String name;
    private final String value;

    public SimpleNameValuePair(final String name, final String value) {
        super();
        if (name == null)
            throw new IllegalArgumentException("Name may not be null");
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
}
