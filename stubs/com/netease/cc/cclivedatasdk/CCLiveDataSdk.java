// Stand-in for the CC live data SDK (native): holds the control handler's data as JSON.
package com.netease.cc.cclivedatasdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CCLiveDataSdk {
    private static String sData = "";

    /** The handler is a JSON command; a valid one becomes the data fetched next. Returns 0 or -1. */
    public static synchronized int control(String handler) {
        try {
            JSONObject cmd = new JSONObject(handler);
            sData = cmd.toString();
            return 0;
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    public static synchronized String getData() {
        return sData;
    }
}
