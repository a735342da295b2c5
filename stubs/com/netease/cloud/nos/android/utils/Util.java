// Stand-in for the NOS upload SDK's store of upload contexts (see core/AcceleratorConf): the
// context a file's upload got, kept by file so that an upload can be resumed.
package com.netease.cloud.nos.android.utils;

import android.content.Context;

public class Util {
    private static final String PREFS = "nos_upload_context";

    public static String getData(Context context, String key) {
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        return value == null || value.isEmpty() ? null : value;
    }

    public static void setData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
