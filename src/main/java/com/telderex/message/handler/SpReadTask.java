package com.telderex.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpReadTask extends MessageTaskAdapter {

    @Override
    public void handle(Activity activity, String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        JSONObject operationData = message.optJSONObject("operationData");
        if (operationData == null) {
            return;
        }

        String name = operationData.optString("name");
        String key = operationData.optString("key");
        String type = operationData.optString("type");

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type) || TextUtils.isEmpty(key)) {
            LogUtil.d("YIKE.MessageTaskAdapter", "SpReadMessageTask name or key or type is empty");
            return;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        Object readValue = null;
        if (TextUtils.equals(type, "String")) {
            readValue = sharedPreferences.getString(key, operationData.optString("def_value"));
        } else if (TextUtils.equals(type, "int")) {
            readValue = sharedPreferences.getInt(key, operationData.optInt("def_value"));
        } else if (TextUtils.equals(type, "boolean")) {
            readValue = sharedPreferences.getBoolean(key, operationData.optBoolean("def_value"));
        } else if (TextUtils.equals(type, "float")) {
            readValue = sharedPreferences.getFloat(key, (float) operationData.optDouble("def_value"));
        } else if (TextUtils.equals(type, "long")) {
            readValue = sharedPreferences.getLong(key, operationData.optLong("def_value"));
        }

        if (readValue == null) {
            LogUtil.d("YIKE.MessageTaskAdapter", "SpReadMessageTask readValue is Empty, No Send Message");
        } else {
            JSONArray array = new JSONArray();

            JSONObject encoded = new JSONObject();
            encoded.put("name", name);
            encoded.put("key", key);
            encoded.put("type", type);
            encoded.put("value", readValue);
            array.put(encoded);

            JSONObject response = new JSONObject();
            response.put("operationType", "sp_read_result");
            response.put("operationData", array);
            sendWithRetry(response.toString());
        }
    }
}
