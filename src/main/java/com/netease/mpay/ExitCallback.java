package com.netease.mpay;

/**
 * Told when the game's exit page is left.
 */
public interface ExitCallback {
    void onExit();
}
