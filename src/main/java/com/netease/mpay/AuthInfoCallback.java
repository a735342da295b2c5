/*
 * Callback that receives a real-name authentication result: the name, or an error code and
 * message.
 */
package com.netease.mpay;

/**
 * 实名认证信息回调接口
 */
public interface AuthInfoCallback {
    void onSuccess(String realName);

    void onFailure(int errorcode, String msg);
}
