package com.netease.mpay.widget;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a pay result string of key={value} pairs split by ';' (plain key=value pairs, split by
 * ';' or '&', read too).
 */
public class ParamsUtils {

    /**
     * Null for empty input.
     */
    public static Map<String, String> parseParams(String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        boolean braces = params.contains("={");
        String[] pairs = braces ? params.split("\\};") : params.split("[;&]");
        for (String pair : pairs) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index).trim();
            String value = pair.substring(index + 1).trim();
            if (value.startsWith("{")) {
                value = value.substring(1);
            }
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            result.put(key, value);
        }
        return result;
    }
}
