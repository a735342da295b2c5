package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the login SDK: a product's config, and customize(product, callback) for its calls. The
 * service is at https://{host}.
 */
public final class URSdk {
    public static String host = "sdk.login.example";
    private static final Map<String, NEConfig> configs = new HashMap<>();
    private static Context context;

    private URSdk() {
    }

    /** The application, taken from the running app when nobody handed one in. */
    public static synchronized Context getContext() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    context = (Context) app;
                    ProductSession.context = context;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }

    public static synchronized NEConfig getConfig(String product) {
        NEConfig config = configs.get(product);
        if (config == null) {
            config = new NEConfig(product, getContext());
            configs.put(product, config);
        }
        return config;
    }

    public static URSAPIBuilder customize(String product, URSAPICallback callback) {
        return new URSAPIBuilder(product, callback);
    }
}
