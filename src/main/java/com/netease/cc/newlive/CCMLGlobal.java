/*
 * Holds process-wide state: init stores the application context once and loads the native
 * newcclivevideo library once, while uninit clears only the context, so the library stays loaded.
 */
package com.netease.cc.newlive;

import android.content.Context;

public class CCMLGlobal {

    private static Context appContext;

    private static boolean libLoaded;

    private CCMLGlobal() {
        appContext = null;
        libLoaded = false;
    }

    public static void init(Context context, EngineConfig config) {
        if(appContext == null) {
            appContext = context.getApplicationContext();
        }

        if(!libLoaded) {
            System.loadLibrary("newcclivevideo");
            libLoaded = true;
        }
    }

    public static void uninit() {
        appContext = null;
    }

}
