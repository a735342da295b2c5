/*
 * A name and value for query or form encoding.
 */
package com.netease.ntunisdk.core.network;

public class KeyValuePair {
    private final String name;
    private final String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        // A null value becomes "", so encoding writes name= instead of failing on null.
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
