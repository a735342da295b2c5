/*
 * isEmpty treats null or zero length as empty; isBlank also counts whitespace-only text such as "
 * ".
 */
package com.netease.android.extension.ext;

public class StringExt {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }
}
