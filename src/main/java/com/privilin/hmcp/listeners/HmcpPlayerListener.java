package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.Message;

/**
 * What the app hears of a play: status codes (Constants.STATUS_*) with a value and data, the
 * game's messages, errors, scene changes and the instance's input requests.
 */
public interface HmcpPlayerListener {
    void onPlayStatus(int status, long value, String data);

    void onMessage(Message message);

    void onPlayerError(String errorCode, String errorMsg);

    void onSuccess();

    void onSceneChanged(String sceneMessage);

    void onInputMessage(String message);

    void onInputDevice(int device, int operationType);
}
