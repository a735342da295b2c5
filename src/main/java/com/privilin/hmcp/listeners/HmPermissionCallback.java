package com.privilin.hmcp.listeners;

/**
 * Gets the user's answer to a permission the instance asked for.
 */
public interface HmPermissionCallback {
    void handlePermissionResult(boolean isOpen);
}
