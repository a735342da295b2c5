package com.netease.android.extension.modular.base;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;

/**
 * The first module of an instance: it keeps the config the launch carries and passes it on to the
 * other modules.
 */
public abstract class SDKConfigurationModule<Config> extends AbstractSDKModule<Config> {
    private Config config;

    @Override
    protected void onModuleLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception {
        config = chain.config();
        chain.proceed(launchMode, config);
    }

    @Override
    protected void onModuleShutdown(SDKLaunchMode launchMode) throws Exception {
    }

    public Config getConfig() {
        return config;
    }
}
