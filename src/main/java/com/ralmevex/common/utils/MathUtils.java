/*
 * Static helpers that find the largest of several ints and convert loosely typed values to numbers
 * or booleans without throwing. Conversions fall back to a default, usually 0, when the input is
 * null or cannot be parsed.
 */
package com.ralmevex.common.utils;

import android.text.TextUtils;

/**
 * 方法工具类
 */
public class MathUtils {
    public static int findMaxValue(int... arr){
        // Null or empty input is rejected; a single element is returned as is.
        if(arr == null || arr.length == 0){
            throw new IllegalArgumentException("arr can not be empty");
        }
        int max = arr[0];
        for(int i = 1; i < arr.length; i++){
            max = Math.max(max, arr[i]);
        }
        return max;
    }

    public static int toInt(final Object obj){
        // Only an Integer is unboxed directly. Anything else goes through toString, so a Long 5
        // gives 5, a Double 3.5 gives "3.5" which fails and yields 0, and an int-overflowing
        // "3000000000" also yields 0.
        return obj != null ? (obj instanceof Integer ? (int)obj : MathUtils.parseInt(obj.toString(), 0)) : 0;
    }

    public static int parseInt(final String str, final int defval){
        try{
            return Integer.parseInt(str);
        }catch(Exception e){

        }
        return defval;
    }

    public static long toLong(final Object obj){
        // A Long is unboxed; an Integer 7 becomes "7" and then 7. Null or unparsable input gives
        // 0.
        return obj != null ? (obj instanceof Long ? (long)obj : MathUtils.parseLong(obj.toString())) : 0;
    }

    /**
     * Unlike parseInt, this has no default parameter and returns 0 on null or bad input.
     */
    public static long parseLong(final String str){
        long value = 0;
        try{
            value = Long.parseLong(str);
        }catch(Exception e){

        }
        return value;
    }

    public static float toFloat(final Object obj){
        return obj != null ? (obj instanceof Float ? (float)obj : MathUtils.parseFloat(obj.toString())) : 0;
    }

    public static float parseFloat(final String str){
        float value = 0;
        try{
            value = Float.parseFloat(str);
        }catch(Exception e){

        }
        return value;
    }

    public static boolean parseBoolean(final String str, final boolean defVal){
        boolean result = defVal;
        if(!TextUtils.isEmpty(str)) {
            try {
                // Non-empty input returns true only for "true", ignoring case. So "yes" or "1"
                // returns false rather than defVal.
                result = Boolean.parseBoolean(str);
            } catch (Exception e) {

            }
        }
        return result;
    }
}
