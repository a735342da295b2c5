package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * Base of a plugin's screens: the screen itself is the activity the plugin runs in; a FragmentActivity,
 * as the screens' controllers take one.
 */
public class PluginActivityProxy extends FragmentActivity {
    public Activity getOriginActivity() {
        return this;
    }

    public PluginHandler getPluginHandler() {
        return null;
    }
}
