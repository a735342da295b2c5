package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash guard's settings from the remote config "NEPCrashManagerWhiteConfig": on/off, the host
 * apps it runs in (none listed: all), which kinds it catches, the block threshold, and the modules
 * it cares about, each with the source name its reports go under.
 */
public class CrashManagerWhiteConfig implements IConfigFromJson {
    private boolean enable;
    private final List<String> whiteApps = new ArrayList<>();
    private boolean enableJavaCrash;
    private boolean enableNativeCrash;
    private boolean enableANR;
    private boolean enableBlock;
    private long blockThreshold;
    private final Map<String, String> careAbout = new LinkedHashMap<>();

    /** The settings, or null when the config has none. */
    public static CrashManagerWhiteConfig query() {
        if (ConfigQuery.getInstance().query("NEPCrashManagerWhiteConfig") == null) {
            return null;
        }
        return ConfigQuery.getInstance().queryCfg("NEPCrashManagerWhiteConfig", new CrashManagerWhiteConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        enable = json.optBoolean("enable");
        JSONArray apps = json.optJSONArray("whiteApps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            whiteApps.add(apps.optString(i));
        }
        enableJavaCrash = json.optBoolean("enableJavaCrash");
        enableNativeCrash = json.optBoolean("enableNativeCrash");
        enableANR = json.optBoolean("enableANR");
        enableBlock = json.optBoolean("enableBlock");
        blockThreshold = json.optLong("blockThreshold", 2000);
        JSONObject modules = json.optJSONObject("careAbout");
        if (modules != null) {
            for (Iterator<String> it = modules.keys(); it.hasNext(); ) {
                String module = it.next();
                careAbout.put(module, modules.optString(module));
            }
        }
        return this;
    }

    public boolean isEnable(Context context) {
        return enable && context != null && (whiteApps.isEmpty() || whiteApps.contains(context.getPackageName()));
    }

    public boolean isEnableJavaCrash() {
        return enableJavaCrash;
    }

    public boolean isEnableNativeCrash() {
        return enableNativeCrash;
    }

    public boolean isEnableANR() {
        return enableANR;
    }

    public boolean isEnableBlock() {
        return enableBlock;
    }

    public long getBlockThreshold() {
        return blockThreshold;
    }

    public List<String> getCareAboutList() {
        return new ArrayList<>(careAbout.keySet());
    }

    /** The report source of a module the config cares about; null for other modules. */
    public String careAoutSource(String module) {
        return careAbout.get(module);
    }
}
