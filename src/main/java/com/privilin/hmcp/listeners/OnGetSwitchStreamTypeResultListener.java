package com.privilin.hmcp.listeners;

/**
 * Gets the service's answer to a stream-type switch.
 */
public interface OnGetSwitchStreamTypeResultListener {
    void getSwitchStremTypeResult(com.privilin.hmcp.beans.GetSwitchStreamTypeResult result);
}
