package com.netease.ntunisdk.base;

/**
 * Told once a channel's init is over; 0 is success.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
