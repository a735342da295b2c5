package com.netease.loginapi.expose;

/** Told when a call starts and after its callback ran. */
public interface Progress {
    void onProgress();

    void onDone(boolean success);
}
