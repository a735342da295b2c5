/*
 * Lifecycle contract for a module launched through a Chain. setServiceKeeperController supplies a
 * controller, onLaunch and onShutdown run the module's own lifecycle, and onSDKStart, onSDKStop
 * and onSDKShutdown carry SDK-wide events.
 */
package com.netease.android.extension.modular;

import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;

public interface SDKModule<Config> {

    /**
     * Gives a module the current config and a way to pass control, with a possibly different
     * config, to the next module.
     */
    interface Chain<Config> {
        Config config();

        void proceed(SDKLaunchMode launchMode, Config config) throws Exception;
    }

    /**
     * 给Module设置ServiceKeeperController
     */
    void setServiceKeeperController(IServiceKeeperController controller);

    void onSDKStart(SDKLaunchMode launchMode) throws Exception;

    /**
     * @param launchMode 启动模式
     * @param chain 调用链
     */
    void onLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception;

    boolean isLaunched();

    void onSDKStop(SDKLaunchMode launchMode) throws Exception;

    void onShutdown(SDKLaunchMode launchMode) throws Exception;

    void onSDKShutdown(SDKLaunchMode launchMode) throws Exception;

}
