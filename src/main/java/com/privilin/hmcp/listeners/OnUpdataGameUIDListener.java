package com.privilin.hmcp.listeners;

/**
 * Hears whether the game's user id was updated.
 */
public interface OnUpdataGameUIDListener {
    void success(boolean success);

    void fail(String error);
}
