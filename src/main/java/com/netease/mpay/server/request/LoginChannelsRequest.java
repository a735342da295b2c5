package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.config.model.PairListConfig;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for a game's login channels: the entries of the login page in their order and each
 * channel's details.
 */
public class LoginChannelsRequest extends BaseRequest {
    private final String deviceId;
    private final boolean chineseRegion;
    private final PairListConfig current;

    public LoginChannelsRequest(String gameId, String deviceId, boolean chineseRegion, PairListConfig current) {
        super(GET, "/games/" + gameId + "/login_channels");
        this.deviceId = deviceId;
        this.chineseRegion = chineseRegion;
        this.current = current;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        if (deviceId != null) {
            params.add(new SimpleNameValuePair("device_id", deviceId));
        }
        params.add(new SimpleNameValuePair("cn", chineseRegion ? "1" : "0"));
        if (current != null && current.title != null) {
            params.add(new SimpleNameValuePair("mobile_config", current.title));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        LoginChannels channels = new LoginChannels();
        channels.enabled = root.optBoolean("enabled");
        channels.updateTime = root.optLong("update_time", -1);
        channels.flatLayout = root.optBoolean("flat_layout");
        channels.pinned = root.optBoolean("pinned");
        JSONArray entries = root.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entryJson = entries.optJSONObject(i);
            if (entryJson == null) {
                continue;
            }
            int id = entryJson.optInt("id");
            channels.entries.add(new LoginEntry(id, entryJson.optBoolean("primary"), entryJson.optString("title", ""), entryJson.optBoolean("enabled", true),
                    entryJson.optString("tip", null), entryJson.optString("text_color", null), entryJson.optString("image_url", null)));
            channels.orderedIds.add(id);
        }
        JSONArray details = root.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject detailJson = details.optJSONObject(i);
            if (detailJson == null) {
                continue;
            }
            int type = detailJson.optInt("login_type");
            LoginItemConfig detail = new LoginItemConfig(type, detailJson.optString("client_id", null), detailJson.optString("client_name", null),
                    detailJson.optLong("cache_duration", 604800), detailJson.optLong("refresh_interval", 604800), detailJson.optBoolean("show_icon", true),
                    detailJson.optBoolean("show_name", true), detailJson.optBoolean("show_tip", true), detailJson.optBoolean("show_logo", true),
                    detailJson.optString("bind_tips", ""), detailJson.optBoolean("allow_guest"), detailJson.optBoolean("allow_skip"), detailJson.optBoolean("need_agreement"),
                    detailJson.optBoolean("hidden"), detailJson.optBoolean("bind_required"), null, detailJson.optString("icon_url", null),
                    detailJson.optString("icon_name", null), detailJson.optBoolean("is_default"));
            detail.supportsPrefetch = detailJson.optBoolean("supports_prefetch");
            channels.channelDetails.put(type, detail);
        }
        return channels;
    }
}
