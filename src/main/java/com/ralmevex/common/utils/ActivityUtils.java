/*
 * Holds stateless helpers that screens call during setup: adding or replacing a fragment in a
 * container view, checking an Activity before touching it, and entering full screen. Both public
 * initSystemUi overloads take the Window from their argument and pass it to one private method.
 * That method sets window flags first, then the decor view's system UI flags, then the cutout mode
 * through googlePEdges.
 */
package com.ralmevex.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Fragment and full-screen helpers for the SDK's screens.
 */
public class ActivityUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commitAllowingStateLoss still runs the transaction after the Activity has saved its
        // state, where commit would throw; the change can then be lost if the Activity is later
        // restored.
        transaction.commitAllowingStateLoss();
    }

    public static void replaceFragmentFromActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment already added to frameId before it adds this one.
        transaction.replace(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }

    public static boolean isActivityAvailable(Activity activity) {
        // A null, finishing or destroyed Activity all give false, so callers can use this one
        // check before showing UI.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void initSystemUi(Activity activity) {
        initSystemUi(activity.getWindow());
    }

    public static void initSystemUi(Dialog dialog) {
        initSystemUi(dialog.getWindow());
    }

    private static void initSystemUi(Window window) {
        if (window == null) {
            return;
        }
        // Keep-screen-on is set together with full screen, so the display stays on while this
        // window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        googlePEdges(window);
    }

    /**
     * Lets the content draw into the display cutout (API 28+).
     */
    public static void googlePEdges(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * HIDE_NAVIGATION and FULLSCREEN hide both bars, LAYOUT_FULLSCREEN lays the content out under
     * the status bar, and IMMERSIVE_STICKY lets a swipe show the bars only briefly before they
     * hide again.
     */
    public static int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
