/*
 * Reports an environment error to the sink when the code runs in a process other than the app's
 * main one. The current process name, found by matching this pid among the running app processes,
 * is compared with the package name, which is the default name of the main process.
 */
package app.diagnostics;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessCheck implements HealthCheck {

    private Context context;

    public ProcessCheck(Context context) {
        this.context = context;
    }


    @Override
    public void check(WarningSink warningSink) {
        if (!isMainProcess(context)) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "env";
            errorInfo.code = "FC8807";
            errorInfo.message = "不支持非主进程调用";
            errorInfo.suggestion = "请切换到主进程调用支付SDK";
            warningSink.report(errorInfo);
        }
    }

    public boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        String mainProcessName = context.getApplicationContext().getPackageName();
        return mainProcessName.equals(processName);
    }

    public String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // If the process list is unavailable or has no entry for this pid, the name is empty. An
        // empty name never equals the package name, so check() reports an error.
        if (activityManager.getRunningAppProcesses() == null)
            return "";

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }
}
