package com.netease.android.extension.modular.base;

import com.netease.android.extension.modular.SDKLaunchMode;

/**
 * SDK生命周期管理接口
 *
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public interface SDKInstance {


    /**
     * 冷启动
     */
    void start();

    /**
     * 重启SDK
     *
     * @throws SDKStartFailException SDK启动失败
     */
    void restart();

    /**
     * 冷关闭
     */
    void shutdown();

    /**
     * 热启动
     */
    void hotStart();

    /**
     * 热重启SDK
     *
     * @throws SDKStartFailException SDK启动失败
     */
    void hotRestart();

    /**
     * 热关闭
     */
    void hotShutdown();

    /**
     * SDK执行启动时回调，在模块回调之前
     */
    void onSDKLaunch(SDKLaunchMode launchMode);

    /**
     * 当SDK启动成功时触发
     */
    void onSDKStart(SDKLaunchMode launchMode);

    /**
     * 当SDK执行停止时回调，在模块回调之前
     */
    void onSDKStop(SDKLaunchMode launchMode);

    /**
     * 当SDK关闭成功时触发
     */
    void onSDKShutdown(SDKLaunchMode launchMode);

}
