package com.netease.ntunisdk.base.utils;

/**
 * Gets the body NetUtil.wget fetched ("" when it failed).
 */
public interface WgetDoneCallback {
    void ProcessResult(String result);
}
