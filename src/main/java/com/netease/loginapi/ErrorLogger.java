/*
 * Static helpers with no state: one appends URL-encoded fields to a URL as its query, and the
 * other scans the device's network interfaces for a global IPv6 address.
 */
package com.netease.loginapi;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** The URL with the fields appended as its query. */
    public static String buildUrl(String url, List<FieldInfo> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (int i = 0; i < params.size(); i++) {
            FieldInfo field = params.get(i);
            sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** Whether the device has a global IPv6 address. */
    public static boolean isIpv6Supported() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Loopback, link-local and site-local addresses don't count; the first other
                    // IPv6 address ends the scan.
                    if (address instanceof Inet6Address && !address.isLoopbackAddress()
                            && !address.isLinkLocalAddress() && !address.isSiteLocalAddress()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is read as no IPv6.
            return false;
        }
        return false;
    }
}
