/*
 * Runs the game's launch path under Robolectric with the native engine replaced by the EngineHost
 * shadows, and prints what comes up. It resolves the package's MAIN/LAUNCHER activities, keeps the
 * one whose class is GameClient, and starts it with that intent. It then prints the application
 * class, the first screen's title and view tree, the named plugins that are registered, the engine
 * calls recorded in EngineHost.CALLS, and the data directory and version. Only the assertNotNull
 * on the launch intent can fail; everything else is printed output.
 */
package com.netease.dtws0mobilecfs;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.netease.neox.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the game client the way the launcher does (its MAIN/LAUNCHER entry, the one that is GameClient) and prints what the
 * first screen shows: mvn -o -q -B test -Dtest=GameClientStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.neox"}, shadows = {EngineHost.NativeActivityShadow.class,
        EngineHost.NeoXClientShadow.class, EngineHost.PluginMediaShadow.class,
        EngineHost.PluginNGPushShadow.class, EngineHost.CCPlayerShadow.class})
public class GameClientStart {
    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = null;
        // The query is made as a launcher would make it, limited to this app's package so that
        // activities of other packages cannot match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (GameClient.class.getName().equals(info.activityInfo.name)) {
                // Copying main keeps its action and category, and setClassName pins the component
                // so buildActivity starts exactly this entry.
                launch = new Intent(main).setClassName(app, info.activityInfo.name);
            }
        }
        // Fails when GameClient is not declared as a MAIN/LAUNCHER activity of the package.
        assertNotNull(launch);
        GameClient a = Robolectric.buildActivity(GameClient.class, launch).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("first screen: " + a.getClass().getName() + " \"" + a.getTitle() + "\"");
        print(a.getWindow().getDecorView(), "  ");
        StringBuilder plugins = new StringBuilder();
        // unisdk is checked here as well. A plugin that getPlugin does not return is simply left
        // out of the printed list.
        for (String name : new String[]{"neoxview", "crashhunter", "media", "camcapture", "meltefen", "ngpush", "unisdk"}) {
            if (a.getPlugin(name) != null) plugins.append(' ').append(name);
        }
        System.out.println("plugins:" + plugins);
        System.out.println("engine calls: " + EngineHost.CALLS);
        System.out.println("data dir: " + a.getDataDirectory() + ", version " + a.getAppVersionName());
    }

    // Prints the view tree depth-first, one line per view, with the indent growing by two spaces
    // per level. The content description is added in parentheses when the view has one.
    private static void print(View v, String indent) {
        CharSequence desc = v.getContentDescription();
        System.out.println(indent + v.getClass().getSimpleName() + (desc != null ? " (" + desc + ")" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
