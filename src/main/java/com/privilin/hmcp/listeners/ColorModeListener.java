package com.privilin.hmcp.listeners;

/**
 * Gets whether a colour mode was set.
 */
public interface ColorModeListener {
    void onColorModeResult(boolean success, String msg);
}
