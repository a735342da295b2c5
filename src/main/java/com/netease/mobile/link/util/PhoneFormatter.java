/*
 * Splits, joins and displays phone strings. parse underlies format and mask, and mask rebuilds the
 * string with buildFullNumber before handing it to format, which parses it again.
 */
package com.netease.mobile.link.util;

import android.text.TextUtils;

/**
 * Phone numbers travel as "areaCode-number" (e.g. "86-13812345678"); a number without "-" has no
 * area code.
 */
public final class PhoneFormatter {
    private PhoneFormatter() {
    }

    public static final class PhoneParts {
        public String areaCode = "";
        public String number = "";
    }

    public static PhoneParts parse(String phone) {
        PhoneParts parts = new PhoneParts();
        if (TextUtils.isEmpty(phone)) {
            return parts;
        }
        // Surrounding spaces and one leading '+' are dropped, and only the first '-' splits, so
        // "86-138-1234" gives area code "86" and number "138-1234". Null or empty input gives two
        // empty strings.
        String s = phone.trim();
        if (s.startsWith("+")) {
            s = s.substring(1);
        }
        int dash = s.indexOf('-');
        if (dash < 0) {
            parts.number = s;
        } else {
            parts.areaCode = s.substring(0, dash);
            parts.number = s.substring(dash + 1);
        }
        return parts;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String buildFullNumber(String areaCode, String number) {
        if (TextUtils.isEmpty(areaCode)) {
            return number;
        }
        return areaCode + "-" + number;
    }

    public static String formatAreaCode(String areaCode) {
        return TextUtils.isEmpty(areaCode) ? "" : "+" + areaCode;
    }

    /** "+86 13812345678", or the number alone without an area code. */
    public static String format(String phone) {
        PhoneParts parts = parse(phone);
        if (TextUtils.isEmpty(parts.areaCode)) {
            return parts.number;
        }
        return formatAreaCode(parts.areaCode) + " " + parts.number;
    }

    /** Like format, with the middle digits of the number hidden: "+86 138****5678". */
    public static String mask(String phone) {
        PhoneParts parts = parse(phone);
        String n = parts.number;
        if (n.length() >= 7 && n.indexOf('*') < 0) {
            // The four hidden digits are centered: for 11 digits, start is (11-4)/2 = 3, so
            // "13812345678" becomes "138****5678". Numbers shorter than 7, or already holding '*',
            // are left as they are.
            int start = (n.length() - 4) / 2;
            n = n.substring(0, start) + "****" + n.substring(start + 4);
        }
        return format(buildFullNumber(parts.areaCode, n));
    }
}
