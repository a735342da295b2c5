// Stand-in for the Douyin open SDK (not on Maven Central): an answer of the Douyin app, read from its result intent.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public static final int ERROR_CODE_OK = 0;

    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == ERROR_CODE_OK;
    }
}
