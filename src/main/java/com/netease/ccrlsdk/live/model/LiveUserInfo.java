/*
 * Collects the user, room and device parameters of a live session through chained setters and
 * turns them into a JSONObject. Each setter assigns one field and returns this, so a caller can
 * write new LiveUserInfo().uid(1).roomId(2).title("t"). getJson maps every field to a fixed key,
 * and toString prints that JSON.
 */
package com.netease.ccrlsdk.live.model;

import com.netease.cc.common.log.CLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUserInfo {
    public static final String TAG = "LiveUserInfo";

    /**
     * Int fields default to 0 and String fields to null when their setter is never called.
     */
    public int ccid;
    public int uid;
    public int eid;
    public int context;
    public int roomId;
    public int channelId;
    public int transformerId;
    public int gameType;
    public int captureType;
    public String liveType;
    public String title;
    public String deviceSN;
    public String deviceName;
    public String src;
    public String clientType;
    public int record;

    /**
     * Fluent setter that assigns the field and returns this so calls can be chained; the other
     * setters follow the same pattern.
     */
    public LiveUserInfo ccid(int ccid) {
        this.ccid = ccid;
        return this;
    }

    public LiveUserInfo uid(int uid) {
        this.uid = uid;
        return this;
    }

    public LiveUserInfo eid(int eid) {
        this.eid = eid;
        return this;
    }

    public LiveUserInfo context(int context) {
        this.context = context;
        return this;
    }

    public LiveUserInfo roomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public LiveUserInfo channelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public LiveUserInfo transformerId(int transformerId) {
        this.transformerId = transformerId;
        return this;
    }

    public LiveUserInfo gameType(int gameType) {
        this.gameType = gameType;
        return this;
    }

    public LiveUserInfo captureType(int captureType) {
        this.captureType = captureType;
        return this;
    }

    public LiveUserInfo liveType(String liveType) {
        this.liveType = liveType;
        return this;
    }

    public LiveUserInfo title(String title) {
        this.title = title;
        return this;
    }

    public LiveUserInfo deviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
        return this;
    }

    public LiveUserInfo deviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public LiveUserInfo src(String src) {
        this.src = src;
        return this;
    }

    public LiveUserInfo clientType(String clientType) {
        this.clientType = clientType;
        return this;
    }

    public LiveUserInfo record(int record) {
        this.record = record;
        return this;
    }

    /**
     * Keys are literals that differ from some field names, such as roomId under roomid, deviceSN
     * under sid and clientType under client_type, so renaming a field does not change the JSON.
     */
    public JSONObject getJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ccid", ccid);
            jsonObject.put("uid", uid);
            jsonObject.put("eid", eid);
            jsonObject.put("context", context);
            jsonObject.put("roomid", roomId);
            jsonObject.put("channelid", channelId);
            jsonObject.put("transformerid", transformerId);
            jsonObject.put("gametype", gameType);
            jsonObject.put("record", record);
            jsonObject.put("capture_type", captureType);
            // With Android's org.json, putting a null String removes the key, so unset String
            // fields are absent from the result rather than written as null.
            jsonObject.put("livetype", liveType);
            jsonObject.put("sid", deviceSN);
            jsonObject.put("devicename", deviceName);
            jsonObject.put("title", title);
            jsonObject.put("src", src);
            jsonObject.put("client_type", clientType);

            return jsonObject;
        } catch (JSONException e) {
            // On failure the warning is logged and the method falls through to return null.
            CLog.w(TAG, "getJson error", e);
        }
        return null;
    }

    @Override
    public String toString() {
        // getJson can return null; in that case toString yields an empty string instead of
        // throwing.
        JSONObject json = getJson();
        return json != null ? json.toString() : "";
    }
}
