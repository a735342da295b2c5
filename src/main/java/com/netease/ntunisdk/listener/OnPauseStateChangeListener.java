package com.netease.ntunisdk.listener;

/**
 * Told when the game's screen is paused (true) or resumed (false).
 */
public interface OnPauseStateChangeListener {
    void onPauseStateChanged(boolean paused);
}
