package com.netease.mpay.aas.origin;

/**
 * What the anti-addiction client tells the SDK: play time left, real-name and status changes,
 * errors, and when the player must stop or log out.
 */
public interface AasStatusCallback {
    void onLogout();

    void onError(int kind, String error);

    void onTimeUpdate(boolean enabled, long leftTime);

    void onRealnameUpdate(boolean done, boolean notify);

    void onStop();

    void onStatusUpdate(boolean changed, boolean forceRealname);

    void onReset();
}
