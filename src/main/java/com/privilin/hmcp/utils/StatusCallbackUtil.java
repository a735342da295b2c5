package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * The status callback's data for the app: {"status": .., "data": ..}.
 */
public class StatusCallbackUtil {

    public static String getCallbackData(int status, String data) {
        JSONObject json = new JSONObject(true);
        json.put("status", status);
        json.put("data", data);
        return json.toJSONString();
    }
}
