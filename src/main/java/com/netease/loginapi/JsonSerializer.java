package com.netease.loginapi;

/** Turns a value into JSON text. */
public interface JsonSerializer {
    String toJson(Object value);
}
