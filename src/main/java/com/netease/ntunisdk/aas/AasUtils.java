/*
 * Static helpers for the anti-addiction module: URL-encoded query strings, string trimming, hiding
 * a window's system bars, checking for the base SDK class and for a live activity, detecting
 * landscape, and opening a URL. openUrl hands its intent to tryStartActivity, which launches only
 * after the package manager finds a handler. The UI helpers log and swallow failures so that
 * callers get a fallback value instead of an exception.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.others.Utils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class AasUtils {

    /**
     * Truncate input string to its first 50 characters.
     * @param input input string
     * @return the truncated string, or the input itself if it is shorter
     */
    public static String truncate(String input) {
        try {
            return input.substring(0, 50);
        } catch (StringIndexOutOfBoundsException e) {
            return input;
        }
    }

    /**
     * Joins each pair as name=value with & between pairs, URL-encoding both sides as UTF-8; for
     * instance ("a","1") and ("b","x y") give "a=1&b=x+y", and an empty list gives an empty
     * string.
     */
    public static String buildQuery(ArrayList<KeyValuePair> params) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < params.size(); ++i) {
                KeyValuePair i_stKeyValue = params.get(i);
                if (i != 0) {
                    sb.append("&");
                }

                String stKey = URLEncoder.encode(i_stKeyValue.getName(), "UTF-8");
                sb.append(stKey);
                sb.append("=");
                String stValue = URLEncoder.encode(i_stKeyValue.getValue(), "UTF-8");

                sb.append(stValue);

            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
        }

        // Reached only when UTF-8 is reported unsupported, so callers must allow for null.
        return null;
    }

    public static void hideSystemUi(Window window) {
        if(window == null) return;

        try{
            View view = window.getDecorView();
            // On API levels 12 to 18 only the hide-navigation and fullscreen flags are set;
            // otherwise the layout flags and immersive-sticky mode are added, so the bars stay
            // hidden and the layout does not jump when the user swipes them in.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Throwable e){
            AasLog.logException(e);
        }
    }

    public static boolean isSdkMissing() {
        // True when Utils.isClassInstalled reports that the base SDK class is not present.
        return !Utils.isClassInstalled("com.netease.ntunisdk.base.SdkBase");
    }

    public static boolean isActivityDead(Activity activity) {
        if (activity == null || activity.isFinishing())
            return true;
        else if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * Try open a url in browser.
     * @param activity the activity
     * @param url the url to browse
     * @return true if success
     */
    public static boolean openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // A failure in parsing or launching is logged and turned into false.
            intent.setData(Uri.parse(url));
            return tryStartActivity(activity, intent);
        } catch (NullPointerException e) {
            AasLog.logException(e);
        } catch (Exception e) {
            AasLog.logException(e);
        }
        return false;
    }

    /**
     * Whether the device display is landscape.
     * @param context the context
     * @return true if landscape, and vice versa
     */
    public static boolean isLandscape(Context context) {
        try {
            WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
            Point displaySize = new Point();
            windowManager.getDefaultDisplay().getSize(displaySize);
            // A square display counts as portrait, and 1080 by 1920 gives false; if the window
            // service or display lookup fails, the catch returns true.
            return displaySize.x > displaySize.y;
        } catch (Throwable exception){
            AasLog.logException(exception);
            return true;
        }
    }

    private static boolean tryStartActivity(Context context, Intent intent) {
        if (context == null)
            return false;

        PackageManager packageManager = context.getPackageManager();
        // Resolving with MATCH_DEFAULT_ONLY first means a launch is attempted only when some
        // activity can take the intent, so an unhandled URL returns false without a start call.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean valid = resolveInfo != null;
        if (valid) {
            try {
                // The launch goes through HookManager.startActivity; any exception from it is
                // logged and yields false.
                HookManager.startActivity(context, intent);
                return true;
            } catch (ActivityNotFoundException e) {
                AasLog.logException(e);
            } catch (Exception e) {
                AasLog.logException(e);
            }
        }
        return false;
    }

}
