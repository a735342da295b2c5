// Stand-in for the MoWang (mostone) open SDK: its app is never installed on the device here.
package com.mostone.open.sdk;

public class MConfigure {
    public static boolean isMOAppInstalled() {
        return false;
    }
}
