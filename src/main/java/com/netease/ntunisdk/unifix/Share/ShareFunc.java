package com.netease.ntunisdk.unifix.Share;

import android.text.TextUtils;

import com.netease.ntunisdk.unifix.util.Logger2;

import java.util.Hashtable;

public class ShareFunc {

    private static final String TAG = "ShareFunc";
    private static Hashtable<String, String> propDict = new Hashtable<>();

    /**
     * Returns the fallback i if the key is absent, the table has been reset, or the stored text is
     * not a parseable int.
     */
    public static int getPropInt(String str, int i) {
        String propStr = getPropStr(str);
        if (propStr == null) {
            return i;
        }
        try {
            return Integer.parseInt(propStr);
        } catch (Exception e) {
            return i;
        }
    }

    /**
     * This returns null, rather than throwing, once reset() has cleared the table to null.
     */
    public static String getPropStr(String str) {
        Hashtable<String, String> hashtable = propDict;
        if (hashtable == null || !hashtable.containsKey(str)) {
            return null;
        }
        return hashtable.get(str);
    }

    /**
     * An empty stored string is also replaced by the default, not just a missing one.
     */
    public static String getPropStr(String str, String str2) {
        String propStr = getPropStr(str);
        return TextUtils.isEmpty(propStr) ? str2 : propStr;
    }

    /**
     * After this call the table stays null, so every later set is dropped with only a log line,
     * and every get returns its default.
     */
    public static void reset() {
        if (propDict != null) {
            propDict.clear();
            propDict = null;
        }
    }

    public static void setPropInt(String str, int i) {
        setPropStr(str, Integer.toString(i));
    }

    /**
     * A null value removes the key instead of storing it. This is required because a Hashtable
     * cannot hold null values.
     */
    public static void setPropStr(String str, String str2) {

        if (propDict == null) {
            Logger2.d(TAG, "null propDict");
        } else if (str2 == null) {
            propDict.remove(str);
        } else {
            propDict.put(str, str2);
        }
    }
}
