/*
 * Serves as the InvocationHandler of a dynamic proxy around a package manager object. Each call is
 * forwarded unchanged to mBase. When the answer is an ApplicationInfo, or a PackageInfo,
 * ActivityInfo or ServiceInfo carrying one, for mPackageName, its nativeLibraryDir is overwritten
 * with mSoPath. All other results pass through untouched.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every package manager call and points the native library dir of this package's
 * answers at the patched library dir.
 */
public class PackageManagerHandler implements InvocationHandler {
    private final Object mBase;
    private final String mPackageName;
    private final String mSoPath;

    public PackageManagerHandler(Object base, String packageName, String soPath) {
        mBase = base;
        mPackageName = packageName;
        mSoPath = soPath;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = method.invoke(mBase, args);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the target's own exception, such as a not-found error, so
            // callers catch the same type they would get without the proxy.
            throw e.getCause();
        }
        ApplicationInfo info = null;
        if (result instanceof ApplicationInfo) {
            info = (ApplicationInfo) result;
        } else if (result instanceof PackageInfo) {
            info = ((PackageInfo) result).applicationInfo;
        } else if (result instanceof ActivityInfo) {
            info = ((ActivityInfo) result).applicationInfo;
        } else if (result instanceof ServiceInfo) {
            info = ((ServiceInfo) result).applicationInfo;
        }
        if (info != null && mPackageName.equals(info.packageName)) {
            // Changes the returned object in place. A null result or one for another package is
            // never changed.
            info.nativeLibraryDir = mSoPath;
        }
        return result;
    }
}
