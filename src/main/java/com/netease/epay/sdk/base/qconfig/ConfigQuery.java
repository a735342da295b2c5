package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's remote config items by name, as the config answer (query_config.data) gave them; the
 * last answer is kept in the SDK's settings and read back before the next sync.
 */
public class ConfigQuery {
    private static final ConfigQuery instance = new ConfigQuery();
    private static final String SAVED_KEY = "epay_qconfig";
    private final Map<String, Object> configs = new HashMap<>();

    public static ConfigQuery getInstance() {
        return instance;
    }

    /** Takes the items of a config answer: each key an item name, each value its JSON or text. */
    public synchronized void update(JSONObject answer) {
        if (answer == null) {
            return;
        }
        java.util.Iterator<String> keys = answer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = answer.opt(key);
            if (value != null) {
                configs.put(key, value);
            }
        }
    }

    /** Takes the items the last sync saved, until this sync answers. */
    public void preInit() {
        String saved = SharedPreferencesUtil.readString(FrameworkActivityManager.getInstance().currentActivity(), SAVED_KEY, null);
        if (saved != null) {
            try {
                update(new JSONObject(saved));
            } catch (JSONException e) {
                // a damaged copy is left for the sync to replace
            }
        }
    }

    /** Fetches the config items for the request's session; on success they replace the held ones. */
    public void sync(final Context context, JSONObject request, final ISyncCallBack callBack) {
        HttpClient.startRequest("query_config.data", request, false, null, new NetCallback<SdkDmConfigs>() {
            @Override
            public void success(FragmentActivity activity, SdkDmConfigs response) {
                if (response != null && response.configs != null) {
                    update(response.configs);
                    SharedPreferencesUtil.writeString(context, SAVED_KEY, response.configs.toString());
                }
                if (callBack != null) {
                    callBack.success(response);
                }
            }

            @Override
            public SdkDmConfigs onBodyJson(String body) {
                return SdkDmConfigs.parse(body);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, com.netease.epay.sdk.base.network.NewBaseResponse response) {
                // the items held stay in force
            }
        }, false);
    }

    /** The item's value as text (a switch such as "OFF", or the item's JSON); null when absent. */
    public synchronized String query(String name) {
        Object value = configs.get(name);
        return value == null ? null : value.toString();
    }

    /** Fills the item from its JSON when the config has it, and returns it. */
    public <T extends IConfigFromJson> T queryCfg(String name, T cfg) {
        Object json;
        synchronized (this) {
            json = configs.get(name);
        }
        if (json instanceof JSONObject) {
            cfg.json((JSONObject) json);
        }
        return cfg;
    }
}
