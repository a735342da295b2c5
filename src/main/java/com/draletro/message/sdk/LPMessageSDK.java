package com.draletro.message.sdk;

import android.content.Context;

import com.draletro.impl.proxy.LPMessageSDKImpl;

/**
 * 消息SDK 功能入口
 */
public abstract class LPMessageSDK {

    /**
     * Volatile, so a thread that skips the lock sees a fully built instance and never a half-built
     * one.
     */
    private static volatile LPMessageSDK sInstance;

    /**
     * Only the first call's context and targetSession are used. Later calls return that same
     * instance and ignore their arguments.
     */
    public static LPMessageSDK getInstance(Context context, String targetSession) {
        if (sInstance == null) {
            synchronized (LPMessageSDK.class) {
                // This second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (sInstance == null) {
                    LPMessageSDKImpl lpSdk = new LPMessageSDKImpl(context, targetSession);
                    sInstance = lpSdk;
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public abstract String getVersion();


    /**
     * 打印sdk日志
     *
     * @param enable : true:打印sdk日志
     */
    public abstract void lpSetLogEnable(boolean enable);


    /**
     * 获取当前sdk配置详情
     *
     * @return : 返回sdk 配置详情
     */
    public abstract String lpGetConfigInfo();


    /**
     * 是否已启动远程游戏
     *
     * @return true:启动远程游戏 / false:未启动远程游戏
     */
    public abstract boolean lpIsRunningCloud();

    /**
     * 设置消息的监听
     *
     * @param lpMessageHandler 消息录入通道
     */
    public abstract void lpSetMessageHandler(LPMessageHandler lpMessageHandler);


    /**
     * 发送消息并收到消息回复
     *
     * @param msg            发送的消息内容
     * @param lpSendListener 消息回复的监听
     * @return 返回发送通道消息的标识
     */
    public abstract LPMessageInfo lpSendMessage(String msg, LPSendListener lpSendListener);


    /**
     * 断开连接
     */
    public abstract void lpDisconnect();

}
