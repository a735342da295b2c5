package com.privilin.hmcp.business.display;

/**
 * Told when the screen orientation changes.
 */
public interface HmScreenOrientationListener {
    void onScreenOrientationChanged(int orientationId);
}
