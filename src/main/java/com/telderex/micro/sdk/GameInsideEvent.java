package com.telderex.micro.sdk;

/**
 * description: 内部回调接口
 */
public interface GameInsideEvent {

    /**
     * 登录请求触发
     */
    void onLoginRequest();

    /**
     * 登录失败
     */
    void onLoginFail(int errorCode);

    /**
     * 支付请求触发
     */
    void onPayRequest();
}
