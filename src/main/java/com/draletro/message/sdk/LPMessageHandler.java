package com.draletro.message.sdk;

/**
 * 消息通道的消息监听
 */
public interface LPMessageHandler {

    /**
     * 收到消息后的回调
     *
     * @param msgInfo 消息内容
     */
    void onReceiveMessage(LPMessageInfo msgInfo);
}
