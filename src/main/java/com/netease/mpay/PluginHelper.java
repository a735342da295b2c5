/*
 * Static facade over the plugin framework for the plugin named "Mpay". Drawable, colour, typeface,
 * sound and resource-id lookups go to that name's PluginManagerProxy, and string lookups go to
 * PluginTextProxy. initPlugin registers dynamic text and stores the returned handler, then
 * initialises the plugin package with the skin check info. Sounds are loaded from that
 * initialisation's completion callback.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;

public class PluginHelper {
    /**
     * Shared handler. It starts as a fresh handler for "Mpay" and is replaced by setHandler,
     * including from initPlugin.
     */
    private static PluginHandler handler = new PluginHandler("Mpay");

    /**
     * Checksum list passed into the skin check info below; nothing else in this class reads it.
     */
    private static final String[] checksums = {
            "ca095b86cafb6522b55f8526445c5898"
    };
    /**
     * Built once at class load and handed to every initPlugin call.
     */
    private static final SkinCheckInfo skinInfo = new SkinCheckInfo(2L, "4.8.1", checksums, true);


    public static PluginHandler getHandler() {
        return handler;
    }

    public static void setHandler(PluginHandler handler) {
        PluginHelper.handler = handler;
    }

    /**
     * Looks the proxy up by name on each call instead of caching it, so every helper here resolves
     * it again.
     */
    public static PluginManagerProxy getPluginManager() {
        return PluginManagerProxy.getInstance("Mpay");
    }

    public static Drawable getDrawable(int id) {
        return getPluginManager().getDrawable(id);
    }

    public static Integer getColor(int id) {
        return getPluginManager().getColor(id);
    }

    public static String getString(Context context, int id) {
        return PluginTextProxy.getString(context, id);
    }

    public static String getFormattedString(Context context, int id, Object... params) {
        return PluginTextProxy.getString(context, id, params);
    }

    public static void setTextColor(View view, int type) {
        getPluginManager().setTextColor(view, type);
    }

    public static Typeface getTypeface() {
        return getPluginManager().getTypeface();
    }

    public static void playSound(int id) {
        getPluginManager().playSound(id);
    }

    public static void initPlugin(Activity activity) {
        // Registration, and the handler swap it causes, runs before the package initialisation
        // call.
        PluginHelper.setHandler(getPluginManager().registerDynamic(activity, "netease", "4.8.2", ServerConfig.channelTag, DynamicTextLanguage.ZH_CN, null));
        getPluginManager().initPlugin(activity, activity.getResources(), "mpay.pkg", ServerConfig.productTag, skinInfo, new PluginCallback() {
            @Override
            public void onFinish() {
                // Sounds are loaded only after the plugin finishes initializing, since playSound
                // depends on them.
                PluginHelper.getPluginManager().loadSounds();
            }
        });
    }

    public static Activity getProxyActivity(Activity activity) {
        return getPluginManager().getProxyActivity(activity);
    }

    public static int getResourceId(int id) {
        return getPluginManager().getId(id);
    }

}
