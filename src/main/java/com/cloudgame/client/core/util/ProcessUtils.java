package com.cloudgame.client.core.util;

import com.blankj.utilcode.util.AppUtils;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * Whether this is the app's main process (the one named after the package).
     */
    public static boolean isMainProcess() {
        return AppUtils.getAppPackageName().equals(android.app.Application.getProcessName());
    }
}
