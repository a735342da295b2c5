package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * Base of a plugin's screens: the screen itself is the activity the plugin runs in.
 */
public class PluginActivityProxy extends Activity {
    public Activity getOriginActivity() {
        return this;
    }

    public PluginHandler getPluginHandler() {
        return null;
    }
}
