/*
 * Application class that runs the SDK startup hooks. In attachBaseContext, MicroManager and
 * ApplicationHandler receive the base context. In onCreate, MicroManager is initialised,
 * ApplicationHandler is notified, ConfirmApi starts, and two native libraries are loaded through
 * MicroManager.
 */
package com.netease.ntunisdk.application;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.netease.ntunisdk.base.ApplicationHandler;
import com.netease.payconfirm.ConfirmApi;
import com.telderex.micro.core.MicroManager;

public class NtSdkApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before the hooks below receive it.
        super.attachBaseContext(base);

        MicroManager.attach(base);
        ApplicationHandler.handleOnApplicationAttachBaseContext(base, this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        MicroManager.init(this);

        ApplicationHandler.handleOnApplicationOnCreate(getApplicationContext(), this);
        // payconfirm follows the app's foreground and takes the pushed PC orders from here on.
        ConfirmApi.onAppCreate(this);

        // The libraries load only after all other startup calls have run.
        MicroManager.safeLibraryLoad("FacialAnalyser");
        MicroManager.safeLibraryLoad("LandmarkTracker");
    }
}
