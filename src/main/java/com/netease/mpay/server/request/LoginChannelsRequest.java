/*
 * Asks for a game's login channels with a GET and splits the answer into two parts. entries holds
 * the login page's items in server order, and details is a config map keyed by login type. Both
 * arrays are walked the same way and skip elements that aren't objects, so a bad element drops
 * only itself.
 */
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
        // The device id is sent only when non-null; cn is always sent, 1 for the Chinese region
        // and 0 otherwise.
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        if (deviceId != null) {
            params.add(new SimpleNameValuePair("device_id", deviceId));
        }
        params.add(new SimpleNameValuePair("cn", chineseRegion ? "1" : "0"));
        // The current config's title goes out as mobile_config only when both the config and its
        // title exist.
        if (current != null && current.title != null) {
            params.add(new SimpleNameValuePair("mobile_config", current.title));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        LoginChannels channels = new LoginChannels();
        channels.enabled = root.optBoolean("enabled");
        // update_time defaults to -1 when absent, so it differs from a real 0.
        channels.updateTime = root.optLong("update_time", -1);
        channels.flatLayout = root.optBoolean("flat_layout");
        channels.pinned = root.optBoolean("pinned");
        JSONArray entries = root.optJSONArray("entries");
        // The null check in the loop condition makes a missing entries array yield no entries.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if (e == null) {
                continue;
            }
            int id = e.optInt("id");
            // Entries default to enabled, with an empty title and a null tip, colour and image; an
            // id missing from the server becomes 0.
            channels.entries.add(new LoginEntry(id, e.optBoolean("primary"), e.optString("title", ""), e.optBoolean("enabled", true),
                    e.optString("tip", null), e.optString("text_color", null), e.optString("image_url", null)));
            // orderedIds gets each id in the same position as its entry, so its order matches
            // entries, and a repeated id appears twice.
            channels.orderedIds.add(id);
        }
        JSONArray details = root.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.optJSONObject(i);
            if (d == null) {
                continue;
            }
            int type = d.optInt("login_type");
            // Defaults: cache_duration and refresh_interval are 604800 when missing, the show
            // flags are true, bind_tips is empty and the other flags are false; one constructor
            // argument is always null.
            LoginItemConfig detail = new LoginItemConfig(type, d.optString("client_id", null), d.optString("client_name", null),
                    d.optLong("cache_duration", 604800), d.optLong("refresh_interval", 604800), d.optBoolean("show_icon", true),
                    d.optBoolean("show_name", true), d.optBoolean("show_tip", true), d.optBoolean("show_logo", true),
                    d.optString("bind_tips", ""), d.optBoolean("allow_guest"), d.optBoolean("allow_skip"), d.optBoolean("need_agreement"),
                    d.optBoolean("hidden"), d.optBoolean("bind_required"), null, d.optString("icon_url", null),
                    d.optString("icon_name", null), d.optBoolean("is_default"));
            // supports_prefetch is not a constructor argument, so it is set afterwards; it is
            // false when missing.
            detail.supportsPrefetch = d.optBoolean("supports_prefetch");
            // Keyed by login_type, so a later detail with the same type replaces an earlier one,
            // and a detail without login_type lands under 0.
            channels.channelDetails.put(type, detail);
        }
        return channels;
    }
}
