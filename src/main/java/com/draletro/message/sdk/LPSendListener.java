package com.draletro.message.sdk;

/**
 * 发送消息回复的监听
 */
public interface LPSendListener {

    /**
     * 发送消息结果回复
     *
     * @param success 是否成功
     * @param msg     回复的内容
     */
    void onResult(boolean success, String msg);
}
