/*
 * A plain FieldInfo holding a fixed name and value; the value may be null, which the form and URL
 * builders send as empty.
 */
package com.netease.loginapi;

public class NameValue implements FieldInfo {
    public final String name;
    public final String value;

    public NameValue(String name, String value) {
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
