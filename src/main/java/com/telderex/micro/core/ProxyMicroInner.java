/*
 * Forwards app setup, native library loading, path lookups and system-object substitution to
 * MicroInnerManager through static methods, so callers never use that class directly. Most
 * forwarders catch every Throwable, print its stack trace and return nothing or null, so a missing
 * or failing manager never reaches the caller. The three getters that take a fallback object work
 * differently: they first check whether the manager class can be loaded, and hand their argument
 * back unchanged when it cannot. That check is cached in the shared isLoad field.
 */
package com.telderex.micro.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telderex.inner.MicroInnerManager;

public class ProxyMicroInner {
    /**
     * Three-state cache of the class lookup: 0 means not yet checked, 1 means found and 2 means
     * missing. Once the field is 1 or 2, the lookup is never run again.
     */
    private static int isLoad = 0;

    private ProxyMicroInner() {
    }

    /**
     * Calls Class.forName only while isLoad is 0. A ClassNotFoundException is logged and recorded
     * as 2, so later calls return false without retrying.
     */
    private static boolean isLoadClass() {
        if (isLoad == 0) {
            try {
                Class.forName("com.telderex.inner.MicroInnerManager");
                isLoad = 1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                isLoad = 2;
            }
        }
        return isLoad == 1;
    }

    public static void activityInit(Context context) {
        try {
            MicroInnerManager.activityInit(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void safeLibraryLoad(String libName) {
        try {
            MicroInnerManager.safeLibraryLoad(libName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void attach(Context context) {
        try {
            MicroInnerManager.attach(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void attach(Context context, String appID) {
        try {
            MicroInnerManager.attach(context, appID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void attach(Context context, String appID, String appKey) {
        try {
            MicroInnerManager.attach(context, appID, appKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void attach(Context context, String appID, String appKey, int timeout) {
        try {
            MicroInnerManager.attach(context, appID, appKey, timeout);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void init(Application application) {
        try {
            MicroInnerManager.init(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getAssetsPath(Context context) {
        try {
            return MicroInnerManager.getAssetsPath(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the forwarded call threw, so callers must handle a null path.
        return null;
    }

    public static String getLibPath(Context context) {
        try {
            return MicroInnerManager.getLibPath(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PackageManager getPackageManager(Context context, PackageManager packageManager) {
        // Only a missing class is handled here, by returning the caller's own object. Unlike the
        // try/catch forwarders, an exception thrown by the manager itself is not caught and
        // reaches the caller.
        if (!isLoadClass()) {
            return packageManager;
        }
        return MicroInnerManager.getPackageManager(context, packageManager);
    }

    public static String getPackageCodePath(Context context, String packageCodePath) {
        if (!isLoadClass()) {
            return packageCodePath;
        }
        return MicroInnerManager.getPackageCodePath(context, packageCodePath);
    }

    public static ApplicationInfo getApplicationInfo(Context context, ApplicationInfo applicationInfo) {
        if (!isLoadClass()) {
            return applicationInfo;
        }
        return MicroInnerManager.getApplicationInfo(context, applicationInfo);
    }

    public static void setDebug(boolean isDebug) {
        try {
            MicroInnerManager.setDebug(isDebug);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
