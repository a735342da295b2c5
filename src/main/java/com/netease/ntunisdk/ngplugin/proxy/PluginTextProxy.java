package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;

/**
 * A plugin's texts; with no dynamic text loaded they are the app's own strings.
 */
public final class PluginTextProxy {
    private PluginTextProxy() {
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static String getString(Context context, int id, Object... params) {
        return context.getString(id, params);
    }
}
