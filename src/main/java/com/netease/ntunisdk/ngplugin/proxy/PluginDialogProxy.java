/*
 * Dialog base that passes context and theme straight to Dialog; its handler getter returns null,
 * so the dialog names no plugin.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Dialog;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * Base of a plugin's dialogs.
 */
public class PluginDialogProxy extends Dialog {
    public PluginDialogProxy(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PluginHandler getPluginHandler() {
        return null;
    }
}
