package com.netease.epay.sdk.train;

import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * The end of a Train: its last answer, or the failure no train took.
 */
public abstract class IReceiver<T> {
    /** What kind of password failure a failure is. */
    public enum OtherCase {
        PWD_ERROR_RE_INPUT, PWD_FIND_BACK_SUCC
    }

    protected abstract void success(T model);

    /** Handles the failure when it returns true; else the default failure handling runs. */
    protected boolean fall(NewBaseResponse response, OtherCase otherCase) {
        return false;
    }

    /** An answer to the request at url arrived. */
    protected void arrive(String url) {
    }
}
