package com.netease.ntunisdk.ngplugin.common;

/**
 * Told when a plugin has finished loading.
 */
public interface PluginCallback {
    void onFinish();
}
