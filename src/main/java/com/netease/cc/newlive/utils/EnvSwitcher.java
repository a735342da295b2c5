/*
 * Sends SDK logs as URL-encoded JSON in the query string of an HTTP GET. reportLiveEvent and
 * reportStreamStat tag a JSON object with the ccid and sid of a LiveStats and hand it to
 * sendVideoEventLog, whose host depends on the static useTestEnv flag; sendRawLog uses the static
 * serverUrl instead.
 */
package com.netease.cc.newlive.utils;

import com.netease.cc.newlive.MelteFenHelper;

import org.json.JSONObject;

public class EnvSwitcher {
    /**
     * The last call of setDebugMode or setTestEnvironment wins.
     */
    private static boolean useTestEnv = false;

    private static String serverUrl = "https://logs-dev.example/game_sdk?";

    /** Video event logs go to the test query host while the SDK runs in debug mode. */
    public static void setDebugMode(boolean debug) {
        useTestEnv = debug;
    }

    public static void sendRawLog(String json) {
        String jsonEncodeStr = HttpUtils.encoderUtf8(json);

        String url = serverUrl + "json=" + jsonEncodeStr;
        HttpUtils.httpGet(url);
    }

    public static void sendVideoEventLog(int ccid, String content) {
        String jsonEncodeStr = HttpUtils.encoderUtf8(content);

        StringBuffer sb = new StringBuffer(
                useTestEnv ? "https://vquery-dev.example/query?" : "https://statlog.example/query?");
        // The JSON follows a plain-text prefix, e.g. ccid 123 gives content=MLIVE EVENT  ccid=123
        // and then the encoded JSON.
        sb.append("type=video").append("&content=").append("MLIVE EVENT ").append(" ccid=").append(ccid).append(" ")
                .append(jsonEncodeStr);
        HttpUtils.httpGet(sb.toString());
    }


    public static void reportLiveEvent(LiveStats stats, int event, int arg1, int arg2) {
        // Event 1007 is never reported, and a null stats is skipped.
        if (event == 1007 || stats == null) 
            return;
        try {
            JSONObject json = new JSONObject();
            json.put("ccid", stats.ccid);
            json.put("sid", stats.sid);
            json.put("ttag", "[cc_live_sdk]");
            json.put("src", "android");

            if (MelteFenHelper.isLiveEvent(event)) {
                json.put("event", "LiveEvent");
            } else {
                json.put("event", "LiveError");
            }
            json.put("code", event);
            json.put("arg1", arg1);
            json.put("arg2", arg2);
            sendVideoEventLog(stats.ccid, json.toString());
            LogUtil.LOGI("[GameSDKLog]", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportStreamStat(LiveStats stats, String extraInfo) {
        if (extraInfo == null || stats == null) 
            return;
        try {
            // extraInfo must parse as a JSON object, else the exception is caught and nothing is
            // sent; any ccid, sid, ttag, src or event keys it already has are overwritten.
            JSONObject json = new JSONObject(extraInfo);
            json.put("ccid", stats.ccid);
            json.put("sid", stats.sid);
            json.put("ttag", "[cc_live_sdk]");
            json.put("src", "android");
            json.put("event", "StreamStat");
            sendVideoEventLog(stats.ccid, json.toString());
            LogUtil.LOGI("[GameSDKLog]", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTestEnvironment(boolean isTest){
        useTestEnv = isTest;
        // Also resets serverUrl, so sendRawLog changes host too; passing false restores its
        // starting value.
        serverUrl = (useTestEnv ? "https://log.example/game_sdk?" : "https://logs-dev.example/game_sdk?");
    }
}
