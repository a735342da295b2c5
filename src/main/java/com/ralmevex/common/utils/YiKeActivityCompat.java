/*
 * Permission checks and requests that also run below Android M, where permissions come with
 * install: there a check always reports granted and a request does nothing.
 */
package com.ralmevex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class YiKeActivityCompat {

    public static boolean checkPermission(Context context, String str) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkPermission(str, Process.myPid(), Process.myUid()) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity act, String[] permissions, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            act.requestPermissions(permissions, code);
        }
    }

    /**
     * A null result array counts as not granted, but an empty one returns true, since the loop
     * finds no denied entry; one denial among any number gives false.
     */
    public static boolean checkPermissionGranted(int[] iArr) {
        if (iArr == null) {
            return false;
        }
        for (int i = 0; i < iArr.length; i++) {
            if (iArr[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
