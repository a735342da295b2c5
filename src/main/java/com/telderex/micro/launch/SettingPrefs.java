/*
 * Holds two user settings, a network-info display flag and a video level, backed by the private
 * "yike_prefs" SharedPreferences file. Instances come only from readSettingPrefs, which loads both
 * values with defaults. Each setter updates its field and then rewrites both values together
 * through writePrefs.
 */
package com.telderex.micro.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SettingPrefs {

    private static final String TAG = "SettingPrefs";

    private static final String NETWORK_STATE_PREF_BOOL = "network_state_setting";

    private static final String VIDEO_LEVEL_PREFS_INTEGER = "video_level_setting";

    private static final String SUSPEND_TIME_INTEGER = "suspend_time_setting";

    private static final String SUSPEND_STATE_PREF_BOOL = "suspend_state_setting";


    /**
     * In-memory copies; writePrefs always writes both, so changing one also re-persists the other.
     */
    private boolean networkShowEnable;
    private int     videoLevel;

    private SharedPreferences mPrefs;

    /**
     * Returns null for a null context; absent keys default to false for the flag and 1 for the
     * video level.
     */
    public static SettingPrefs readSettingPrefs(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPrefs = getSharedPrefs(context);
        SettingPrefs prefs = new SettingPrefs(sharedPrefs);
        prefs.networkShowEnable = sharedPrefs.getBoolean(NETWORK_STATE_PREF_BOOL, false);
        prefs.videoLevel = sharedPrefs.getInt(VIDEO_LEVEL_PREFS_INTEGER, 1);

        Log.d(TAG, "readSettingPrefs:" + prefs);
        return prefs;
    }

    private SettingPrefs(SharedPreferences sharedPreferences) {
        mPrefs = sharedPreferences;
    }

    public boolean isNetworkShowEnable() {
        return networkShowEnable;
    }

    public void setNetworkShowEnable(boolean networkShowEnable) {
        this.networkShowEnable = networkShowEnable;
        writePrefs();
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
        writePrefs();
    }


    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("yike_prefs", Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so no
     * failure is reported to the caller.
     */
    public void writePrefs() {
        mPrefs.edit().putBoolean(NETWORK_STATE_PREF_BOOL, networkShowEnable)
                .putInt(VIDEO_LEVEL_PREFS_INTEGER, videoLevel).apply();
    }

    @Override
    public String toString() {
        return "SettingPrefs{" + "networkShowEnable=" + networkShowEnable + ", videoLevel="
                + videoLevel + '}';
    }

}
