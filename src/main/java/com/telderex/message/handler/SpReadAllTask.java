package com.telderex.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpReadAllTask extends MessageTaskAdapter {

    @Override
    public void handle(Activity activity, String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        JSONObject operationData = message.optJSONObject("operationData");
        if (operationData == null) {
            return;
        }

        String name = operationData.optString("name");
        if (TextUtils.isEmpty(name)) {
            LogUtil.d("YIKE.MessageTaskAdapter", "SpReadAllMessageTask name is empty");
            return;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);

        Map<String, ?> all = sharedPreferences.getAll();
        if (all == null || all.isEmpty()) {
            LogUtil.d("YIKE.MessageTaskAdapter", "SpReadAllMessageTask all == null or isEmpty");
            return;
        }

        JSONArray array = new JSONArray();
        for (Object e : all.entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, ?> entry = (Map.Entry<String, ?>) e;
            JSONObject encoded = new JSONObject();
            encoded.put("name", name);
            encoded.put("key", entry.getKey());

            String type = null;
            Object value = entry.getValue();
            if (value instanceof String) {
                type = "String";
            } else if (value instanceof Integer) {
                type = "int";
            } else if (value instanceof Float) {
                type = "float";
            } else if (value instanceof Boolean) {
                type = "boolean";
            } else if (value instanceof Long) {
                type = "long";
            }
            encoded.put("type", type);
            encoded.put("value", entry.getValue());
            array.put(encoded);
        }

        JSONObject response = new JSONObject();
        response.put("operationType", "sp_read_result");
        response.put("operationData", array);
        sendWithRetry(response.toString());
    }
}
