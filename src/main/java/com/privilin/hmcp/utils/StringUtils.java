package com.privilin.hmcp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * String helpers for report texts.
 */
public class StringUtils {

    /**
     * Drops line breaks, tabs and quotes, which would break a report's JSON text.
     */
    public static String replaceSpecialStr(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[\\s\"'\\\\]+", " ").trim();
    }

    /**
     * Puts value into the template's "%s" slot; a template without one gets the value appended.
     */
    public static String replaceString(String template, String value) {
        if (template == null) {
            return value;
        }
        if (value == null) {
            value = "";
        }
        int index = template.indexOf("%s");
        if (index < 0) {
            return template + value;
        }
        return template.substring(0, index) + value + template.substring(index + 2);
    }

    public static String encodeToBase64String(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
