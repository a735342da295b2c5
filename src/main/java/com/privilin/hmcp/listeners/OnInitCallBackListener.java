package com.privilin.hmcp.listeners;

/**
 * Result of the SDK's sign-in with the service.
 */
public interface OnInitCallBackListener {
    void success();

    void fail(String errorMessage);
}
