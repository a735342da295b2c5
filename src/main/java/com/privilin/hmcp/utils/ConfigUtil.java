/*
 * Holds the screen size and network type that the play reports, and the slowest stream allowed.
 * The statics are shared across the process, and the network type keeps its old value until
 * updateNetInfo runs again.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The phone's screen size and network, as the play reports them.
 */
public class ConfigUtil {

    public static String sNetType = "";

    /** The slowest stream (kB/s) the service lets a play go on with; 0: no limit. */
    public static int sMinAllowedSpeed;

    /**
     * With a minimum of 200, a speed of 150 fails and 200 passes.
     */
    public static boolean isAllowedPlay(int speed) {
        return speed >= sMinAllowedSpeed;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static void getScreenSize(Context context, Point size) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Unlike the display metrics above, getRealSize gives the whole display, including system
        // bar areas.
        wm.getDefaultDisplay().getRealSize(size);
    }

    public static void updateNetInfo(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or no active network leaves the type empty.
        sNetType = info == null ? "" : info.getTypeName();
    }
}
