package com.netease.mpay;

/**
 * Told how a user-centre entry the game opened (the real-name entry) ended: its real-name state
 * (bound, level; null when unknown), a close, or a failure with its reason code.
 */
public interface UCEntryCallback {
    void onRealnameStatus(Boolean hasBound, Integer level);

    void onClose();

    void onFailure(int reason);
}
