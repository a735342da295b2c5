/*
 * Common contract for the bridges MPayBridge stores by key and sends init, enablement, action and
 * device-info queries to.
 */
package com.netease.mpay.bridge;

import android.content.Context;

import org.json.JSONObject;

interface CloudGameBridge {
    void init2(Context context,BridgeCallback callback);
    boolean isEnable2();
    /**
     * @param actionType  0:获取用户信息，1：请求操作
     */
    boolean execute2(Context context,int actionType, final JSONObject reqParams, final BridgeCallback callback);
    String getDeviceInfo2();
}
