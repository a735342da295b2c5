// Stand-in for the MoWang (mostone) open SDK: whether its app is on the device (not, until a test installs it with its logged-in user).
package com.mostone.open.sdk;

public class MConfigure {
    private static String appUser;

    public static boolean isMOAppInstalled() {
        return appUser != null;
    }

    /** A test's own call: the MoWang app is installed, logged in as this user (null: not installed). */
    public static void installApp(String user) {
        appUser = user;
    }

    static String appUser() {
        return appUser;
    }
}
