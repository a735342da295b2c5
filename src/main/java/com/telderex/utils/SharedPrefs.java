/*
 * Static helpers that read and write typed values in the private preference file "yike_prefs",
 * plus one string reader for the separate "micro_app_prefs" file. Each call fetches the file again
 * through the context held in YiKeUtil.sContext, so that field must be set before first use.
 */
package com.telderex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmevex.common.utils.YiKeUtil;

public class SharedPrefs {
    private static SharedPreferences getSharedPrefs(){
        return YiKeUtil.sContext.getSharedPreferences("yike_prefs", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getMicroAppSharedPrefs(){
        return YiKeUtil.sContext.getSharedPreferences("micro_app_prefs", Context.MODE_PRIVATE);
    }

    public static String get(String key){
        // A missing key yields an empty string, so a stored empty value and an absent key look the
        // same.
        return getSharedPrefs().getString(key, "");
    }

    public static void set(String key, String value){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    /**
     * The second argument is the default returned when the key is absent, not a value to store.
     */
    public static int getInt(String key, int value){
        return getSharedPrefs().getInt(key, value);
    }

    public static void putInt(String key, int value){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLong(String key, long value){
        return getSharedPrefs().getLong(key, value);
    }
    public static void putLong(String key, long value){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key){
        // Missing keys read as false.
        return getSharedPrefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    //读取存在SharedPrefs里面的数据
    public static String readValue(String key) {
        // Reads from micro_app_prefs rather than yike_prefs; this class has no writer for that
        // file, and a missing key returns an empty string.
        return getMicroAppSharedPrefs().getString(key, "");
    }

}
