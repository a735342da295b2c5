/*
 * Builds the user-centre GET from the device id, user id and token. parseResponse fills a
 * CombinedResponse in two passes: the entries array into loginInfo.entries in array order, then
 * each key of the toggles object into bindInfo.toggles.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.config.model.ToggleConfig;
import com.netease.mpay.config.model.UserCenterInfo;
import com.netease.mpay.server.response.CombinedResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Asks for a user's user centre: its entries in order and the toggles (an entry's "new" mark)
 * by entry id.
 */
public class UserCenterRequest extends BaseRequest<CombinedResponse> {
    private final String deviceId;
    private final String userId;
    private final String token;

    public UserCenterRequest(String deviceId, String userId, String token) {
        super(GET, "/api/users/user_center");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        CombinedResponse response = new CombinedResponse();
        JSONArray entries = optJSONArray(root, "entries");
        // The null check in the loop condition lets a missing entries array yield an empty list
        // without a separate branch.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject item = getJsonObjectAt(entries, i);
            UserCenterInfo.Entry entry = new UserCenterInfo.Entry();
            // The entry id is read with getString, while title and icon use optString, so id is
            // the field this parse treats as required. Two entries with the same id are both kept.
            entry.id = getString(item, "id");
            entry.title = optString(item, "title");
            entry.iconUrl = optString(item, "icon_url");
            response.loginInfo.entries.add(entry);
        }
        JSONObject toggles = optJSONObject(root, "toggles");
        if (toggles != null) {
            for (Iterator<String> keys = toggles.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optJSONObject gives null when the value is not an object, and that null is
                // passed to the Toggle constructor as is.
                response.bindInfo.toggles.put(key, new ToggleConfig.Toggle(toggles.optJSONObject(key)));
            }
        }
        return response;
    }
}
