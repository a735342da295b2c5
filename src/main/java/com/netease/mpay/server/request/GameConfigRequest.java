/*
 * Fetches a game's config with a GET, sending the device id when there is one, and copies each
 * top-level field of the answer into a GameConfigResponse. parseResponse reads the root directly
 * with JSONObject's own opt methods, so no key is required and a missing one never fails the
 * parse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.GameConfigResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks for a game's login config.
 */
public class GameConfigRequest extends BaseRequest {
    private final String deviceId;

    public GameConfigRequest(String gameId, String deviceId) {
        super(GET, "/games/" + gameId + "/config");
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        // Only null is left out; an empty device id is still sent, as an empty value.
        if (deviceId != null) {
            params.add(new SimpleNameValuePair("device_id", deviceId));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        // Missing keys give null for the strings here, 0 for the ints and longs, and false for the
        // booleans; numeric text is converted, so "2" for aas_mode gives 2.
        GameConfigResponse response = new GameConfigResponse();
        response.appName = root.optString("app_name", null);
        response.url = root.optString("url", null);
        // Times are read as longs, so values beyond the int range are kept; a non-numeric value
        // gives 0.
        response.expireTime = root.optLong("expire_time");
        response.forceUpdate = root.optBoolean("force_update");
        response.autoLogin = root.optBoolean("auto_login");
        response.enableCache = root.optBoolean("enable_cache");
        response.updateTime = root.optLong("update_time");
        response.lastSyncTime = root.optLong("last_sync_time");
        response.flagEnabled = root.optBoolean("flag_enabled");
        response.flagTime = root.optLong("flag_time");
        response.flagDuration = root.optLong("flag_duration");
        response.ngPushEnabled = root.optBoolean("ng_push_enabled");
        response.aasRollback = root.optBoolean("aas_rollback");
        response.cacheTime = root.optLong("cache_time");
        response.aasStatus = root.optInt("aas_status");
        response.aasMode = root.optInt("aas_mode");
        // aas_level and aas_flag are read as booleans, so only true or "true" set them; a numeric
        // 1 there gives false.
        response.aasLevel = root.optBoolean("aas_level");
        response.aasFlag = root.optBoolean("aas_flag");
        response.realnameOptions = root.optBoolean("realname_options");
        response.realnameExtras = root.optBoolean("realname_extras");
        response.realnameHelpUrl = root.optString("realname_help_url", null);
        response.channelFlags = root.optInt("channel_flags");
        response.serviceRuleStatus = root.optInt("service_rule_status");
        response.serviceRuleText = root.optString("service_rule_text", null);
        response.loginScanScenes = root.optString("login_scan_scenes", null);
        response.expiredSession = root.optBoolean("expired_session");
        response.useV2Pages = root.optBoolean("use_v2_pages");
        response.bootstrapEnabled = root.optBoolean("bootstrap_enabled");
        response.bootstrapConfig = root.optString("bootstrap_config", null);
        response.closeOnSwitch = root.optBoolean("close_on_switch");
        response.entryMode = root.optInt("entry_mode");
        response.accountExpiry = root.optBoolean("account_expiry");
        response.forcedMuMuPlatform = root.optBoolean("forced_mumu_platform");
        response.showPhoneLogo = root.optBoolean("show_phone_logo");
        // available_modes is read as a single int and is 0 when missing.
        response.availableModes = root.optInt("available_modes");
        return response;
    }
}
