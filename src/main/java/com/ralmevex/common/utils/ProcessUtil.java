/*
 * Tells the main process apart from secondary ones by comparing the current process name with the
 * package name, which is the main process's default name.
 */
package com.ralmevex.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Whether this process is the app's main one.
 */
public class ProcessUtil {

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks through this app's running processes for the entry whose pid matches the current
        // process.
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // When no entry matches, falls back to the manifest's process name, which equals the
        // package name unless the manifest overrides it.
        return context.getApplicationInfo().processName;
    }
}
