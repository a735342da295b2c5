package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * Result of the Alipay (Zhima) face check: passed, or failed; failedTooMuch once the daily tries
 * are used up.
 */
public class ZhimaAuthResult extends JsonModel {
    public boolean passed;
    public boolean failedTooMuch;

    @Override
    public String toString() {
        return "ZhimaAuthResult{passed=" + passed + ", failedTooMuch=" + failedTooMuch + "}";
    }
}
