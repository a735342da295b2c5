/*
 * Sends a batch of message status changes for one user and device to the mailbox
 * "/update_messages_status" path. The constructor captures the identity, the token, a cursors
 * string and the list of operations. buildParams flattens these into name/value pairs, and the
 * operations go as a single JSON array string of id/type objects.
 */
package com.netease.mpay.server.mailbox;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.MessageOperation;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMessagesStatusRequest extends MailboxRequest {
    String deviceId;
    String userId;
    String token;
    String cursors;
    ArrayList<MessageOperation> messages;

    public UpdateMessagesStatusRequest(String userId, String deviceId, String token,
                                       String cursors, ArrayList<MessageOperation> messages) {
        super(1, "/update_messages_status");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.cursors = cursors;
        this.messages = messages;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("cursors", cursors));

        JSONArray array = new JSONArray();
        // A null or empty list still sends the "operations" parameter, with the value "[]".
        if(this.messages != null && this.messages.size() > 0) {
            for(MessageOperation operation: this.messages){
                JSONObject object = new JSONObject();
                // If a put fails, the exception is logged and the object, possibly partial or
                // empty, is still added, so the array keeps one entry per operation.
                try {
                    object.put("id", operation.id);
                    object.put("type", operation.type);
                }catch (JSONException e){
                    Logger2.log(e);
                }
                array.put(object);
            }
        }

        params.add(new SimpleNameValuePair("operations", array.toString()));
        return params;
    }
}
