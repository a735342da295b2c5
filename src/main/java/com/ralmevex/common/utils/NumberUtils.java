/*
 * Loose conversions from arbitrary objects or strings to int, long, float and boolean that never
 * throw. They return 0, or a caller-given default, for null or unparsable input, parsing anything
 * that is not already the exact boxed type through its toString.
 */
package com.ralmevex.common.utils;

import android.text.TextUtils;

public class NumberUtils {
    public static int toInt(final Object obj) {
        // An Integer is unboxed directly; a Double 2.0 becomes "2.0", fails Integer.parseInt and
        // yields 0.
        return obj != null ? (obj instanceof Integer ? (int) obj : NumberUtils.parseInt(obj.toString(), 0)) : 0;
    }

    public static int parseInt(final String str, final int defval) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {

        }
        return defval;
    }

    public static long toLong(final Object obj) {
        return obj != null ? (obj instanceof Long ? (long) obj : NumberUtils.parseLong(obj.toString())) : 0;
    }

    public static long parseLong(final String str) {
        long value = 0;
        try {
            value = Long.parseLong(str);
        } catch (Exception e) {

        }
        return value;
    }

    public static float toFloat(final Object obj) {
        // A Float is unboxed; other numbers are parsed from text, so Integer 3 gives 3.0f.
        return obj != null ? (obj instanceof Float ? (float) obj : NumberUtils.parseFloat(obj.toString())) : 0;
    }

    public static float parseFloat(final String str) {
        float value = 0;
        try {
            value = Float.parseFloat(str);
        } catch (Exception e) {

        }
        return value;
    }

    public static boolean parseBoolean(final String str, final boolean defVal) {
        boolean result = defVal;
        // Null or empty input keeps defVal. Any other text is false unless it equals "true"
        // ignoring case, so "no" and "1" both give false.
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Boolean.parseBoolean(str);
            } catch (Exception e) {

            }
        }
        return result;
    }
}
