package com.netease.mpay.plugin;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the cloud-play host implements for the SDK (its class is named to MPayBridge and loaded by
 * that name): whether the game runs in the cloud, the device it runs for, and the login and pay
 * actions the host carries out on the player's device.
 */
public interface CloudGame {
    void init(Context context, CloudCallBack callback);

    boolean isEnable();

    String getDeviceInfo();

    boolean execute(Context context, int actionType, JSONObject reqParams, CloudCallBack callback);

    String getKey();
}
