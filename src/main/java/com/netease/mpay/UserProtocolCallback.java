package com.netease.mpay;

/**
 * The game's record of which users accepted the user protocol.
 */
public interface UserProtocolCallback {
    void saveConfirmByUid(String uid);
}
