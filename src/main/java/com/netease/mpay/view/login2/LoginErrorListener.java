/*
 * Single callback through which pages report user-facing messages such as validation errors.
 */
package com.netease.mpay.view.login2;

public interface LoginErrorListener {
    void onMessage(String message);
}
