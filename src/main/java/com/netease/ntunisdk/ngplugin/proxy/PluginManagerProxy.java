/*
 * Caches one proxy per name in a shared map and serves resource lookups from whatever Resources
 * initPlugin last stored. Until initPlugin runs, getDrawable and getColor answer null. Texts go to
 * the given context's strings through PluginTextProxy, ids map to themselves, and registerDynamic
 * only hands back a handler carrying this proxy's name.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One per plugin name: the plugin's resources, texts and sounds. This build carries no skin or
 * sound packages, so a plugin shows the app's own resources and plays no sounds.
 */
public final class PluginManagerProxy {
    /**
     * Keyed by plugin name and touched only inside getInstance, whose class lock guards it.
     */
    private static final Map<String, PluginManagerProxy> INSTANCES = new HashMap<String, PluginManagerProxy>();

    private final String name;
    /**
     * Null until initPlugin stores it; getDrawable and getColor check for that.
     */
    private Resources resources;

    private PluginManagerProxy(String name) {
        this.name = name;
    }

    /**
     * Creates the proxy on the first request for a name and returns that same object on every
     * later call; a null name is a valid HashMap key like any other.
     */
    public static synchronized PluginManagerProxy getInstance(String name) {
        PluginManagerProxy proxy = INSTANCES.get(name);
        if (proxy == null) {
            proxy = new PluginManagerProxy(name);
            INSTANCES.put(name, proxy);
        }
        return proxy;
    }

    public void initPlugin(Activity activity, Resources resources, String pkgName, String skin,
                           SkinCheckInfo checkInfo, PluginCallback callback) {
        // Only the resources are kept; activity, package name, skin and check info are ignored,
        // and the callback fires on the calling thread before this returns.
        this.resources = resources;
        if (callback != null) {
            callback.onFinish();
        }
    }

    public PluginHandler registerDynamic(Activity activity, String plugin, String version, String tag,
                                         DynamicTextLanguage language, Object extra) {
        return new PluginHandler(name);
    }

    public Activity getProxyActivity(Activity activity) {
        return activity;
    }

    public String getString(Context context, int id) {
        return PluginTextProxy.getString(context, id);
    }

    public String getString(Context context, int id, Object... params) {
        return PluginTextProxy.getString(context, id, params);
    }

    public Drawable getDrawable(int id) {
        return resources == null ? null : resources.getDrawable(id, null);
    }

    public Integer getColor(int id) {
        return resources == null ? null : resources.getColor(id, null);
    }

    /**
     * Identity mapping: the caller's id is already the resource id.
     */
    public int getId(int id) {
        return id;
    }

    public Typeface getTypeface() {
        return null;
    }

    public void setTextColor(View view, int type) {
    }

    public void loadSounds() {
    }

    public void playSound(int id) {
    }
}
