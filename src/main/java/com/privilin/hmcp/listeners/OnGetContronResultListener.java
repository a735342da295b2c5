package com.privilin.hmcp.listeners;

/**
 * Gets the service's answer to a control hand-over.
 */
public interface OnGetContronResultListener {
    void getContronResult(com.privilin.hmcp.beans.ContronResult contronResult);
}
