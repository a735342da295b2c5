/*
 * Turns a path into its last segment, and a byte count into a rate string with one decimal place.
 */
package com.ralmevex.common.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class StringUtils {
    public static String getName(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "";
        } else {
            int i = fullName.lastIndexOf('/');
            if (i != -1 && i < fullName.length()) {
                return fullName.substring(i + 1);
            } else {
                // A backslash is tried only when there is no '/': "dir\\file.txt" gives
                // "file.txt", "a/b\\c" gives "b\\c", and a path ending in a separator gives an
                // empty string.
                return (i = fullName.lastIndexOf('\\')) != -1 && i < fullName.length() ?
                        fullName.substring(i + 1) : fullName;
            }
        }
    }

    public static String getTrafficStr(long bytes) {
        DecimalFormat df = new DecimalFormat("##0.0");
        // The pattern ##0.0 keeps one decimal: 512 gives "512.0KB/s", and 2048 gives 2048/1024 =
        // "2.0MB/s".
        if (bytes < 1024 * 1) {
            return df.format(bytes) + "KB/s";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0f) + "MB/s";
        } else {
            return df.format(bytes / 1024.0f / 1024) + "GB/s";
        }
    }
}
