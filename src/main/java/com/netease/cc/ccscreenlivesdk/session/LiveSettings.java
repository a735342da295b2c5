/*
 * Stores integer live settings in the "CC_LIVE_SETTING" shared preferences file, opened in
 * multi-process mode. prefs stays null when no application context is available or after clear. In
 * that case getInt returns 0 and putInt2 does nothing. LiveEngine creates a new instance on each
 * initLive.
 */
package com.netease.cc.ccscreenlivesdk.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.ccscreenlivesdk.utils.Logger2;

/**
 * Live Setting Key-Value
 */

public class LiveSettings {
    private SharedPreferences prefs;

    LiveSettings(Context context) {
        Context app = context.getApplicationContext();
        if (app != null)
            prefs = app.getSharedPreferences("CC_LIVE_SETTING", Context.MODE_MULTI_PROCESS);
    }

    /**
     * 获取int值
     * @param key
     * @return
     */
    int getInt(String key) {
        // A missing key and any exception both give 0.
        int val = 0;
        try {
            if (prefs != null) {
                val = prefs.getInt(key, 0);
            }
            Logger2.verbose("setting key:" + key + " val:" + val);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return val;
    }

    /**
     * 写int值
     * @param key
     * @param val
     */
    void putInt2(String key, int val) {
        try {
            if (prefs != null) {
                Logger2.verbose("set key:" + key + " val:" + val);
                // apply updates the in-memory values at once and writes them to disk in the
                // background, so the call does not block.
                prefs.edit().putInt(key, val).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        prefs = null;
    }
}
