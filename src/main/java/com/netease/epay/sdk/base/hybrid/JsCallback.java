package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * Answers the page's call.
 */
public interface JsCallback {
    void confirm(FinanceRep rep);
}
