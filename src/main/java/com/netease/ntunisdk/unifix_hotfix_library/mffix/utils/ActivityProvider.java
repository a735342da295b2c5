/*
 * Chooses stub activity class names by launch mode on top of ComponentProvider's slot bookkeeping,
 * and exposes the parsed activity attributes. getActivityName, getLaunchMode and getTheme delegate
 * to an ActivityInfo4Start built from the JSON array passed to the constructor. getTheme turns the
 * theme name into a style resource id.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;

public class ActivityProvider extends ComponentProvider {
    private final String stubActivity = "com.netease.ntunisdk.unifix_hotfix_library.mffix.stub.StubActivity$";
    private final String stubSingleTopActivity = "StubSingleTopActivity";
    private final String stubSingleInstanceActivity = "StubSingleInstanceActivity";
    private final String stubSingleTaskActivity = "StubSingleTaskActivity";
    private final String stubStandardActivity = "StubStandardActivity";
    private ActivityInfo4Start activityInfo4Start;

    public ActivityProvider(JSONArray activities) {
        this.activityInfo4Start = new ActivityInfo4Start(activities);
    }

    public String getActivityName(Intent intent) {
        return this.activityInfo4Start.getActivityName(intent);
    }

    /**
     * The hash-code checks followed by equals act as a string switch on launchMode. "singleTop",
     * "singleInstance" and "singleTask" select numbered stubs; for example, singleTask with index
     * 3 gives ...StubActivity$StubSingleTaskActivity3. Any other mode, "standard" included, gets
     * the single unnumbered standard stub whatever the index.
     */
    @Override
    public String getComponentClass(String launchMode, int index) {
        // -1 never comes from getIndexFlag; a null flag from a full pool returns null in
        // getTargetClass before reaching here.
        if (index == -1) {
            return null;
        }
        int mode = -1;
        int hashCode = launchMode.hashCode();
        if (hashCode != -1494548499) {
            if (hashCode != 866432253) {
                if (hashCode == 913623533 && launchMode.equals("singleTask")) {
                    mode = 2;
                }
            } else if (launchMode.equals("singleInstance")) {
                mode = 1;
            }
        } else if (launchMode.equals("singleTop")) {
            mode = 0;
        }
        if (mode == 0) {
            return "com.netease.ntunisdk.unifix_hotfix_library.mffix.stub.StubActivity$StubSingleTopActivity" + String.valueOf(index);
        }
        if (mode == 1) {
            return "com.netease.ntunisdk.unifix_hotfix_library.mffix.stub.StubActivity$StubSingleInstanceActivity" + String.valueOf(index);
        }
        if (mode == 2) {
            return "com.netease.ntunisdk.unifix_hotfix_library.mffix.stub.StubActivity$StubSingleTaskActivity" + String.valueOf(index);
        }
        return "com.netease.ntunisdk.unifix_hotfix_library.mffix.stub.StubActivity$StubStandardActivity";
    }

    /**
     * Returns null for an activity not in the parsed list, and throws only when no activity was
     * parsed.
     */
    public String getLaunchMode(String activityName) throws Exception {
        return this.activityInfo4Start.getAttrString(ActivityInfo4Start.LAUNCH_MODE, activityName);
    }

    /**
     * Returns 0 for an empty theme, a null context or missing resources. getIdentifier also yields
     * 0 when no style of that name exists in the app's package.
     */
    public int getTheme(Context context, String activityName) throws Exception {
        String attrString = this.activityInfo4Start.getAttrString(ActivityInfo4Start.THEME, activityName);
        if (TextUtils.isEmpty(attrString) || context == null || context.getResources() == null) {
            return 0;
        }
        return context.getResources().getIdentifier(attrString, "style", context.getPackageName());
    }
}
