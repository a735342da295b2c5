/*
 * Renders a Bundle as "{k1=v1, k2=v2}" for log lines, or "null" for a null bundle; the keys come
 * in keySet order.
 */
package com.ralmevex.common.utils;

import android.os.Bundle;

/**
 * Bundle contents as text for logs.
 */
public class BundleUtil {

    public static String toPrintBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means a pair already follows "{", so the separator goes only
            // between pairs.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
