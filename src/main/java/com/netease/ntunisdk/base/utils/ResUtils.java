package com.netease.ntunisdk.base.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, for channels that hold no R of their own.
 */
public final class ResUtils {
    private ResUtils() {
    }

    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
