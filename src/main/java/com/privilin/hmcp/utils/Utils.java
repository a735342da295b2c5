/*
 * Classifies strings as IPv4 literals, IPv6 literals or host names, puts IPv6 hosts in brackets
 * for URLs, and offers thread, stack-trace and display-rotation helpers. The IPv6 and host name
 * checks reuse the IPv4 pattern, so a dotted quad is never taken for a host name and may end an
 * IPv6 literal.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

/**
 * Address, thread and display helpers of the SDK.
 */
public class Utils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * The lookahead caps the whole name at 253 characters; each label has 1 to 63 characters, with
     * hyphens only inside.
     */
    private static final Pattern HOST_NAME = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");

    public static boolean isIpv4Address(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isValidIPV4Address(String ip) {
        return isIpv4Address(ip);
    }

    /**
     * An IPv6 literal: hex groups and colons, with at most one "::" and an optional IPv4 tail.
     */
    public static boolean isIpv6Address(String ip) {
        if (ip == null || ip.indexOf(':') < 0) {
            return false;
        }
        String address = ip.startsWith("[") && ip.endsWith("]") ? ip.substring(1, ip.length() - 1) : ip;
        // A zone suffix such as "%wlan0" in "fe80::1%wlan0" is dropped before the groups are
        // checked.
        int zone = address.indexOf('%');
        if (zone >= 0) {
            address = address.substring(0, zone);
        }
        // A second "::" is rejected, and so is ":::", whose first and last "::" differ.
        if (address.indexOf("::") != address.lastIndexOf("::")) {
            return false;
        }
        String[] groups = address.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (group.isEmpty()) {
                continue;
            }
            // Only the last group may be dotted IPv4, and it stands for two 16-bit groups.
            if (i == groups.length - 1 && isIpv4Address(group)) {
                count += 2;
                continue;
            }
            if (!group.matches("[0-9A-Fa-f]{1,4}")) {
                return false;
            }
            count++;
        }
        return address.contains("::") ? count < 8 : count == 8;
    }

    public static boolean isIPv6Address(String ip) {
        return isIpv6Address(ip);
    }

    /**
     * A name to resolve: neither an IPv4 nor an IPv6 literal, and made of valid labels.
     */
    /** An IPv6 address as a url host takes it: in brackets. */
    public static String getIpv6AddressStyle(String ip) {
        if (ip == null || ip.startsWith("[")) {
            return ip;
        }
        return "[" + ip + "]";
    }

    public static boolean isHostName(String host) {
        return host != null && !isIpv4Address(host) && !isIpv6Address(host) && HOST_NAME.matcher(host).matches();
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String exceptionStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The display's rotation (Surface.ROTATION_0 .. ROTATION_270); ROTATION_0 without a context.
     */
    public static int getSysOrientationRotation(Context context) {
        if (context == null) {
            return Surface.ROTATION_0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null || windowManager.getDefaultDisplay() == null) {
            return Surface.ROTATION_0;
        }
        return windowManager.getDefaultDisplay().getRotation();
    }
}
