package org.webrtc.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a field string of the cloud configuration: "key:value" pairs split by commas, e.g.
 * "enable:1,os_ver_list:9|10". A value runs to the next comma and may hold further colons.
 */
public class FiledStringParser {

    private final Map<String, String> mFields = new HashMap<>();

    public FiledStringParser(String fieldString) {
        if (fieldString == null) {
            return;
        }
        for (String field : fieldString.split(",")) {
            int colon = field.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            mFields.put(field.substring(0, colon).trim(), field.substring(colon + 1).trim());
        }
    }

    public String getStringValue(String key, String defValue) {
        String value = mFields.get(key);
        return value == null ? defValue : value;
    }

    /**
     * "1" or "true" is true, "0" or "false" false; anything else gives defValue.
     */
    public boolean getBoolValue(String key, boolean defValue) {
        String value = mFields.get(key);
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }
}
