package com.privilin.hmcp.listeners;

/**
 * Hears the control hand-over: its result, the pin code, control lost.
 */
public interface OnContronListener {
    void contronResult(boolean success, String msg);

    void pinCodeResult(boolean success, String cid, String pinCode, String msg);

    void contronLost();
}
