package com.netease.ntunisdk.base.utils;

/**
 * Receives the body of an HTTPQueue item (empty when the request failed) and its transParam.
 */
public interface HTTPCallback {
    boolean processResult(String result, String transParam);
}
