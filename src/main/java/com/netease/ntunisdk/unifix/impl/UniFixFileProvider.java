/*
 * Extends the AndroidX FileProvider only to log creation, then returns the parent's onCreate
 * result.
 */
package com.netease.ntunisdk.unifix.impl;

import android.util.Log;

import androidx.core.content.FileProvider;

public class UniFixFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        Log.i("UniFixFileProvider", "onCreate: init");
        return super.onCreate();
    }
}
