package com.telderex.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SpWriteTask extends MessageTaskAdapter {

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
            LogUtil.d("YIKE.MessageTaskAdapter", "parseSpWrite name or key or type is empty");
            return;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (TextUtils.equals(type, "String")) {
            String value = operationData.optString("value");
            sharedPreferences.edit().putString(key, value).apply();
            LogUtil.d("YIKE.MessageTaskAdapter", "Write String : " + value);
        } else if (TextUtils.equals(type, "int")) {
            int value = operationData.optInt("value");
            sharedPreferences.edit().putInt(key, value).apply();
            LogUtil.d("YIKE.MessageTaskAdapter", "Write int : " + value);
        } else if (TextUtils.equals(type, "boolean")) {
            boolean value = operationData.optBoolean("value");
            sharedPreferences.edit().putBoolean(key, value).apply();
            LogUtil.d("YIKE.MessageTaskAdapter", "Write boolean : " + value);
        } else if (TextUtils.equals(type, "float")) {
            double value = operationData.optDouble("value");
            sharedPreferences.edit().putFloat(key, (float) value).apply();
            LogUtil.d("YIKE.MessageTaskAdapter", "Write float : " + value);
        } else if (TextUtils.equals(type, "long")) {
            long value = operationData.optLong("value");
            sharedPreferences.edit().putLong(key, value).apply();
            LogUtil.d("YIKE.MessageTaskAdapter", "Write long : " + value);
        }
    }
}
