/*
 * Supplies the fixed user-facing error text and joins strings with commas.
 */
package com.netease.payconfirm.util;

import java.util.List;

/**
 * Texts and joins of the confirm SDK's requests.
 */
public final class PayStrings {
    private PayStrings() {
    }

    public static String genericErrorMessage() {
        return "网络连接失败，请稍后重试";
    }

    /** "a,b,c" */
    public static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            // A comma is added only once some text has been written, so ["a","b"] gives "a,b" but
            // ["","b"] gives "b".
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
