/*
 * Builds the list of channel Application hooks at attach time and replays both Application steps
 * on it, in the order the array lists them. handleOnApplicationAttachBaseContext must run first:
 * it clears and refills the shared static list, then calls each hook's attach.
 * handleOnApplicationOnCreate only walks what that list holds, so it does nothing without an
 * earlier attach. Both methods lock the class, so a create step cannot run while the list is being
 * refilled.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.base.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the game Application's attach and create steps to the channels' SdkApplication classes,
 * which are named in the string array unisdk_applications; a class the build lacks is skipped.
 */
public final class ApplicationHandler {
    private static final String TAG = "UniSDK ApplicationHandler";
    private static final List<SdkApplication> APPLICATIONS = new ArrayList<SdkApplication>();

    private ApplicationHandler() {
    }

    public static synchronized void handleOnApplicationAttachBaseContext(Context base, Application application) {
        // Clearing first means a second attach rebuilds the hooks instead of adding duplicates.
        APPLICATIONS.clear();
        int arrayId = ResUtils.getResId(base, "unisdk_applications", "array");
        String[] names = arrayId == 0 ? new String[0] : base.getResources().getStringArray(arrayId);
        for (String name : names) {
            try {
                // Each name needs a SdkApplication subclass with a public (Context) constructor; a
                // wrong type or a missing constructor is caught like a missing class.
                APPLICATIONS.add((SdkApplication) Class.forName(name).getConstructor(Context.class).newInstance(base));
            } catch (Throwable t) {
                UniSdkUtils.w(TAG, "skip " + name + ": " + t);
            }
        }
        for (SdkApplication app : APPLICATIONS) {
            UniSdkUtils.d(TAG, "attach " + app.getChannel());
            app.handleOnApplicationAttachBaseContext(base, application);
        }
    }

    public static synchronized void handleOnApplicationOnCreate(Context context, Application application) {
        for (SdkApplication app : APPLICATIONS) {
            UniSdkUtils.d(TAG, "onCreate " + app.getChannel());
            app.handleOnApplicationOnCreate(context, application);
        }
    }
}
