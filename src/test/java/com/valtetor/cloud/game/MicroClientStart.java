/*
 * Launches the micro client's launcher activity under MicroApp and prints its first screen instead
 * of checking it. It clears SPUtils preferences, finds the package's MAIN/LAUNCHER activity that
 * extends CloudGameActivity and builds it with that intent. It then idles the main looper and
 * prints the view tree of the activity and of any dialog showing on top. The only assertion is
 * that such an activity exists.
 */
package com.valtetor.cloud.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.ui.CloudGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the micro client the way the launcher does (its MAIN/LAUNCHER entry, the one that is a
 * CloudGameActivity) under MicroApp and prints what the first screen shows:
 * mvn -o -q -B test -Dtest=MicroClientStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class MicroClientStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh install: utilcode's SPUtils keeps its preferences across the tests of one JVM.
        SPUtils.getInstance().clear();
        Intent launch = null;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If several launcher entries are CloudGameActivity subclasses, the last one in the query
        // result is used.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (CloudGameActivity.class.isAssignableFrom(Class.forName(info.activityInfo.name))) {
                launch = new Intent(main).setClassName(app, info.activityInfo.name);
            }
        }
        assertNotNull(launch);
        // The class is loaded by name and built with the launch intent, so the activity sees the
        // same intent the launcher would send.
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Idling runs what the activity posted during startup, such as a dialog it shows.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("first screen: " + a.getClass().getName() + " \"" + a.getTitle() + "\"");
        print(a.getWindow().getDecorView(), "  ");
        // Only the most recent dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Class<?> named = dialog.getClass();
            // An anonymous dialog subclass has no readable name, so the loop climbs to the first
            // named superclass.
            while (named.isAnonymousClass()) {
                named = named.getSuperclass();
            }
            System.out.println("dialog on top: " + named.getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews, and so Buttons, which extend TextView, also print their text in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are printed depth-first, two more spaces in for each level.
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
