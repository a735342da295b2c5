/*
 * Keeps one process-wide table of string properties, with int values stored as decimal text; after
 * reset() sets the table to null, reads return null or defaults and writes only log, since nothing
 * here creates the table again.
 */
package com.netease.ntunisdk.unifix.Share;

import android.text.TextUtils;

import com.netease.ntunisdk.unifix.util.Logger2;

import java.util.Hashtable;

public class ShareFunc {

    private static final String TAG = "ShareFunc";
    private static Hashtable<String, String> propDict = new Hashtable<>();

    /**
     * Returns defaultValue if the key is absent, the table has been reset, or the stored text is
     * not a parseable int.
     */
    public static int getPropInt(String key, int defaultValue) {
        String propStr = getPropStr(key);
        if (propStr == null) {
            return defaultValue;
        }
        try {
            // For example "42" gives 42, while "4.2" or " 42" throw and fall back to defaultValue.
            return Integer.parseInt(propStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getPropStr(String key) {
        // Reads the field once so the null check and the lookup use the same reference.
        Hashtable<String, String> hashtable = propDict;
        if (hashtable == null || !hashtable.containsKey(key)) {
            return null;
        }
        return hashtable.get(key);
    }

    public static String getPropStr(String key, String defaultValue) {
        String propStr = getPropStr(key);
        // An empty stored string also yields defaultValue, not just a missing key.
        return TextUtils.isEmpty(propStr) ? defaultValue : propStr;
    }

    public static void reset() {
        if (propDict != null) {
            propDict.clear();
            propDict = null;
        }
    }

    public static void setPropInt(String key, int value) {
        setPropStr(key, Integer.toString(value));
    }

    public static void setPropStr(String key, String value) {

        if (propDict == null) {
            Logger2.d(TAG, "null propDict");
        } else if (value == null) {
            propDict.remove(key);
        } else {
            propDict.put(key, value);
        }
    }
}
