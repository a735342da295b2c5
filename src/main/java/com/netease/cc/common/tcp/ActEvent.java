/*
 * Event that pairs a command's sid and cid with its JsonData payload. toString renders them as
 * JSON and returns an empty string if JSON building fails.
 */
package com.netease.cc.common.tcp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间信息变更通知事件模型
 */
public class ActEvent {
    public short sid;
    public short cid;
    public JsonData mData;

    public ActEvent(short s, short c, JsonData data) {
        this.sid = s;
        this.cid = c;
        this.mData = data;
    }

    @Override
    public String toString() {
        try {
            JSONObject jo = new JSONObject();
            // Masking with 0xffff prints each short as unsigned, so a sid of -1 prints as 65535.
            jo.put("", sid & 0xffff);
            jo.put("", cid & 0xffff);
            jo.put("data", mData.mJsonData);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
