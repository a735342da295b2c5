package com.netease.epay.sdk.base.speed;

import com.netease.epay.sdk.base.qconfig.ConfigQuery;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Whether the SDK times its requests in this host app: on for the apps the remote config
 * "NEPSpeedManagerConfig" lists (a JSON array of package names).
 */
public class SpeedManager {
    private static final SpeedManager INSTANCE = new SpeedManager();
    private boolean enable;

    public static SpeedManager getInstance() {
        return INSTANCE;
    }

    public void initSpeedManagerConfig(String packageName) {
        enable = false;
        String apps = ConfigQuery.getInstance().query("NEPSpeedManagerConfig");
        if (apps == null || packageName == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray(apps);
            for (int i = 0; i < list.length(); i++) {
                enable |= packageName.equals(list.optString(i));
            }
        } catch (JSONException e) {
            // a damaged item leaves timing off
        }
    }

    public boolean isEnable() {
        return enable;
    }
}
