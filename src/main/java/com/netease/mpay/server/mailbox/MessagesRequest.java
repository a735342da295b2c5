/*
 * Fetches one user's mailbox with a GET to /messages, sending the user, device and token as
 * params. It turns the answer's messages array into UserMessage objects, kept in the order
 * received.
 */
package com.netease.mpay.server.mailbox;

import android.content.Context;

import com.netease.mpay.config.model.UserMessage;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The messages of a user's mailbox, newest as the server lists them.
 */
public class MessagesRequest extends MailboxRequest<ArrayList<UserMessage>> {
    String deviceId;
    String userId;
    String token;

    public MessagesRequest(String userId, String deviceId, String token) {
        super(GET, "/messages");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    /**
     * All three params are always added, with no check for empty values.
     */
    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        ArrayList<UserMessage> messages = new ArrayList<>();
        // A missing messages array gives an empty list rather than an error, because the loop's
        // null check ends it at once.
        JSONArray list = optJSONArray(root, "messages");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = getJsonObjectAt(list, i);
            UserMessage message = new UserMessage();
            // id is read with getString and can throw JSONException, which fails the whole list.
            // time and read_status fall back to the 0 passed in.
            message.id = getString(item, "id");
            message.iconUrl = optString(item, "icon_url");
            message.title = optString(item, "title");
            message.summary = optString(item, "summary");
            message.time = optLong(item, "time", 0L);
            message.readStatus = optInt(item, "read_status", 0);
            messages.add(message);
        }
        return messages;
    }
}
