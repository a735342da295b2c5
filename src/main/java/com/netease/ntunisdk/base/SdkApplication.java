/*
 * Base for channel hooks that ApplicationHandler builds by reflection through the one-Context
 * constructor. The two-argument attach calls the one-argument form, so a subclass may override
 * either, and onCreate does nothing by default.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

/**
 * A channel's hook into the game's Application; ApplicationHandler calls each one.
 */
public abstract class SdkApplication {
    protected final Context myCtx;

    public SdkApplication(Context context) {
        this.myCtx = context;
    }

    public abstract String getChannel();

    public void handleOnApplicationAttachBaseContext(Context context) {
    }

    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
        handleOnApplicationAttachBaseContext(context);
    }

    public void handleOnApplicationOnCreate(Context context, Application application) {
    }
}
