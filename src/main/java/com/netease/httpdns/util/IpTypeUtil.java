/*
 * Classifies address strings by pattern alone, without any lookup.
 */
package com.netease.httpdns.util;

import java.util.regex.Pattern;

public class IpTypeUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]+(%\\w+)?$|^[0-9a-fA-F:]+:" + "[0-9.]+$");

    public static boolean isIpv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isIpv6(String ip) {
        // The colon check stops plain hex words such as abc from counting as IPv6, since the
        // pattern alone accepts them.
        return ip != null && ip.indexOf(':') >= 0 && IPV6.matcher(ip).matches();
    }
}
