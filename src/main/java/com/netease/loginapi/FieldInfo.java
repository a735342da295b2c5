package com.netease.loginapi;

/** One request parameter: name and text value. */
public interface FieldInfo {
    String getName();

    String getValue();
}
