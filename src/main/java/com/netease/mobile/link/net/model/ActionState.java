/*
 * Reads the service's settings for the game from the data object. These are the one-pass flag, the
 * agreements keyed by their JSON names, and the phone zones in the order given. hasZones is set
 * after the zones are read, so it is true only when at least one zone was present.
 */
package com.netease.mobile.link.net.model;

import com.netease.mobile.link.core.PhoneItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The service's settings for this game: one-pass on or off, the agreements, the phone zones. */
public final class ActionState {
    public boolean onePass;
    public final HashMap<String, AgreementItem> agreements = new HashMap<>();
    public boolean hasZones;
    public final ArrayList<PhoneItem> zones = new ArrayList<>();

    public static final class AgreementItem {
        public String name;
        public String url;
    }

    /** Whether the service allows carrier one-pass for this game. */
    public boolean isAvailable() {
        return onePass;
    }

    public static ActionState fromJson(JSONObject data) {
        ActionState state = new ActionState();
        state.onePass = data.optBoolean("one_pass");
        JSONObject agreements = data.optJSONObject("agreements");
        if (agreements != null) {
            // names() is null for an empty object; the loop condition covers that and leaves the
            // map empty.
            JSONArray keys = agreements.names();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                JSONObject item = agreements.optJSONObject(keys.optString(i));
                AgreementItem agreement = new AgreementItem();
                agreement.name = item.optString("name");
                agreement.url = item.optString("url");
                state.agreements.put(keys.optString(i), agreement);
            }
        }
        JSONArray zones = data.optJSONArray("zones");
        for (int i = 0; zones != null && i < zones.length(); i++) {
            JSONObject zone = zones.optJSONObject(i);
            // Each zone keeps its name and code as text, and a missing one becomes an empty
            // string.
            state.zones.add(new PhoneItem(zone.optString("name"), zone.optString("code")));
        }
        state.hasZones = !state.zones.isEmpty();
        return state;
    }
}
