package com.netease.mpay.plugin;

/**
 * The answer of a cloud-play executor: a result code and its data.
 */
public interface Callback {
    void invoke(int code, String data);
}
