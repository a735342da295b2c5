/*
 * Builds callback messages as flat string maps and serializes them to JSON, recycling instances
 * through a shared static pool that holds at most ten. obtain takes a pooled instance or makes a
 * new one, and put and addCallbackLabel fill it. build produces the JSON and returns the instance
 * to the pool, so a message must not be touched after build.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.cc.common.log.CLog;

import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCallBackMsg {

    public static final String TAG = "SdkCallBackMsg";
    /**
     * offer drops a message when ten are already pooled, in which case release returns false.
     */
    public static LinkedBlockingQueue<SdkCallBackMsg> queue = new LinkedBlockingQueue<>(10);

    public LinkedHashMap<String, String> map = new LinkedHashMap<>();

    public boolean isCallBackEvent = false;


    public static SdkCallBackMsg acquire() {
        if (queue != null) {
            return queue.poll();
        }
        return null;
    }

    public static boolean release(SdkCallBackMsg msg) {
        if (queue != null) {
            return queue.offer(msg);
        }
        return false;
    }

    public static SdkCallBackMsg obtain() {
        SdkCallBackMsg msg = acquire();
        if (msg == null) {
            msg = new SdkCallBackMsg();
        } else {
            msg.clear();
        }

        return msg;
    }

    public static void destory() {
        if (queue != null) {
            queue.clear();
        }
    }

    private void clear() {
        isCallBackEvent = false;
        map.clear();
    }

    public SdkCallBackMsg addCallbackLabel() {
        isCallBackEvent = true;
        return this;
    }


    public SdkCallBackMsg put(String key, String msg) {
        map.put(key, msg);
        return this;
    }

    public String build() {
        JSONObject jsonObject = new JSONObject();
        try {
            if(isCallBackEvent){
                // This is added during build, so it replaces any "event" value the caller put
                // earlier.
                map.put("event","1");
            }

            for (String key : map.keySet()) {
                jsonObject.put(key, map.get(key));
            }
        } catch (JSONException e) {
            CLog.w(TAG, "build error", e);
        }
        release(this);
        return jsonObject.toString();
    }

}
