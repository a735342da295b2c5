/*
 * Holds the identifying and descriptive fields of one live stream session, used to tag log
 * reports. updateFromJson fills fields from a JSON object whose keys use names such as roomid and
 * capture_type, and toString writes them back out under the same keys as hand-built JSON text,
 * which toJsonObject parses into a JSONObject.
 */
package com.netease.cc.newlive.utils;

import com.netease.cc.newlive.MelteFenConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LiveStats
 */

public class LiveStats {
    public int ccid = 0;
    public int uid = 0;
    public int eid = 0;
    public int context = 0;

    public String sid = "";
    public String src = "unkonwn";
    public int networkType = 0;
    /**
     * Stays -1 until updateFromJson sees a capture_type key.
     */
    public int captureType = -1;
    public String clientType = MelteFenConstants.CLIENT_TYPE_ANDROID;


    public int roomId = 0;
    public int channelId = 0;
    public int transformerId = 0;
    public int record = 0;
    public int gameType = 0;
    public String liveType = "";

    public String title = "";
    public int token = 0;
    public int speedTestTarget = 0;
    public String deviceName = "";

    public int horizontal = 0;
    /**
     * The conmic fields are never read by updateFromJson; they change only through direct
     * assignment and are written out by toString.
     */
    public int conmic = 0;
    public int conmicCcid = 0;
    public String conmicSessionId = "";

    public void updateFromJson(JSONObject data) {
        if (data == null)
            return;

        // Each field changes only when its key is present, so a partial object leaves the rest as
        // they were; a present value that isn't numeric turns an int field into 0 through optInt.
        if (data.has("ccid"))
            ccid = data.optInt("ccid");
        if (data.has("uid"))
            uid = data.optInt("uid");
        if (data.has("eid"))
            eid = data.optInt("eid");
        if (data.has("src"))
            src = data.optString("src");

        if (data.has("context"))
            context = data.optInt("context");
        if (data.has("sid"))
            sid = data.optString("sid");
        if (data.has("networkType"))
            networkType = data.optInt("networkType");
        if (data.has("capture_type"))
            captureType = data.optInt("capture_type");

        if (data.has("roomid"))
            roomId = data.optInt("roomid");
        if (data.has("channelid"))
            channelId = data.optInt("channelid");
        if (data.has("transformerid"))
            transformerId = data.optInt("transformerid");
        if (data.has("record"))
            record = data.optInt("record");
        if (data.has("gametype"))
            gameType = data.optInt("gametype");
        if (data.has("livetype"))
            liveType = data.optString("livetype");
        if (data.has("client_type")) {
            clientType = data.optString("client_type");
        }

        if (data.has("title"))
            title = data.optString("title");
        if (data.has("token"))
            token = data.optInt("token");

        if (data.has("devicename"))
            deviceName = data.optString("devicename");
    }

    @Override
    public String toString() {
        // String fields are placed between quotes as they are, and conmic, conmic_ccid and
        // horizontal are written as quoted strings although they are ints.
        return "{" + "\"ccid\":" + ccid + "," + "\"uid\":" + uid + "," + "\"eid\":" + eid + "," + "\"context\":"
                + context + "," + "\"sid\":\"" + sid + "\"," + "\"networkType\":" + networkType + ","
                + "\"capture_type\":" + captureType + "," + "\"roomid\":" + roomId + "," + "\"channelid\":" + channelId
                + "," + "\"transformerid\":" + transformerId + "," + "\"record\":" + record + "," + "\"gametype\":"
                + gameType + "," + "\"livetype\":\"" + liveType + "\"," + "\"title\":\"" + title + "\","
                + "\"devicename\":\"" + deviceName + "\"," + "\"conmic\":\"" + conmic + "\"," + "\"conmic_ccid\":\""
                + conmicCcid + "\"," + "\"conmic_session_id\":\"" + conmicSessionId + "\"," + "\"horizontal\":\""
                + horizontal + "\"," + "\"src\":\"" + src + "\"," + "\"client_type\":\"" + clientType + "\"" + "}";

    }

    public JSONObject toJsonObject() {
        try {
            // Returns null if the built text fails to parse, for example when a string field holds
            // a double quote.
            return new JSONObject(toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
