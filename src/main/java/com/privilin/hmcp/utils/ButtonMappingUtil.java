/*
 * Parses a gamepad mapping JSON into either a named button set or a map from key code to touch
 * point. A non-empty version chooses the map, and the getters hand out whichever was filled, with
 * the version kept so callers can tell the two apart.
 */
package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the app's gamepad mapping JSON: without "version" the named buttons (ButtonMappings),
 * with it an "events" map from key code to touch point.
 */
public class ButtonMappingUtil {

    private ButtonMappings mButtonMappings;
    private final ConcurrentHashMap<Integer, PointCoord> mMappingEventMap = new ConcurrentHashMap<>();
    private String mVersion;

    public void initButtonMappings(String jsonString) {
        JSONObject json;
        try {
            json = JSON.parseObject(jsonString);
        } catch (Exception e) {
            // Text that is not JSON is logged, and every earlier result stays in place.
            LogUtils.e("ButtonMappingUtil", "not a mapping: " + jsonString);
            return;
        }
        mVersion = json.getString("version");
        // A missing or empty version takes the named-button path and leaves the events map
        // untouched.
        if (mVersion == null || mVersion.isEmpty()) {
            mButtonMappings = json.toJavaObject(ButtonMappings.class);
            return;
        }
        JSONObject events = json.getJSONObject("events");
        if (events != null) {
            for (Map.Entry<String, Object> entry : events.entrySet()) {
                try {
                    // Keys must be decimal key codes: with events {"96":{..},"a":{..}}, code 96 is
                    // stored while "a" is logged and skipped. A repeated code overwrites the old
                    // entry, and entries from earlier calls stay in the map.
                    mMappingEventMap.put(Integer.parseInt(entry.getKey()),
                            events.getObject(entry.getKey(), PointCoord.class));
                } catch (NumberFormatException e) {
                    LogUtils.e("ButtonMappingUtil", "not a key code: " + entry.getKey());
                }
            }
        }
    }

    public ButtonMappings getButtonMapping() {
        return mButtonMappings;
    }

    public ConcurrentHashMap<Integer, PointCoord> getMappingEventMap() {
        return mMappingEventMap;
    }

    public String getVersion() {
        return mVersion;
    }
}
