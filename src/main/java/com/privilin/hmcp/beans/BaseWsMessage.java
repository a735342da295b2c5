package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSONObject;

/**
 * A message to the instance's ws server: its type, the cloud id and access key, and the data.
 */
public class BaseWsMessage {

    public String type;
    public String cid;
    public String accessKeyId;
    public String data;

    public BaseWsMessage(String type, String cid, String accessKeyId, String data) {
        this.type = type;
        this.cid = cid;
        this.accessKeyId = accessKeyId;
        this.data = data;
    }

    public String toJson() {
        JSONObject json = new JSONObject(true);
        json.put("type", type);
        json.put("cid", cid);
        json.put("accessKeyId", accessKeyId);
        json.put("data", data);
        return json.toJSONString();
    }
}
