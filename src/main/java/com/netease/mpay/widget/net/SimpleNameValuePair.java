/*
 * An immutable, serializable name/value pair exposed through Endpoint, where getHost returns the
 * name and getPath the value.
 */
package com.netease.mpay.widget.net;

import java.io.Serializable;

public class SimpleNameValuePair implements Endpoint, Serializable {

    private final String name;
    private final String value;

    public SimpleNameValuePair(final String name, final String value) {
        super();
        // The name must be present, while the value may be null.
        if (name == null)
            throw new IllegalArgumentException("Name may not be null");
        this.name = name;
        this.value = value;
    }

    @Override
    public String getHost() {
        return name;
    }

    @Override
    public String getPath() {
        return value;
    }
}
