/*
 * Callbacks for login requests and failures, pay requests, and changes in data stream status.
 */
package com.telderex.micro.sdk;

import android.os.Bundle;

public interface GameListener {
    /**
     * 登录请求触发
     */
    void onLoginRequest();

    /**
     * 登录失败
     */
    void onLoginPFail(int errorCode);

    /**
     * 支付请求触发
     */
    void onPayRequest();

    /**
     * 数据流状态改变回调通知
     */
    void onStreamStatus(int event, int ref, boolean isRemote, Bundle data);
}
