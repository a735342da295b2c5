/*
 * A health check that reports an environment error to the sink when the app declares a
 * minSdkVersion below 19. It runs only on API 24 or newer, where ApplicationInfo exposes that
 * field.
 */
package app.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class MinSdkCheck implements HealthCheck {

    private ApplicationInfo appInfo;

    public MinSdkCheck(Context context) {
        appInfo = context.getApplicationInfo();
    }

    @Override
    public void check(WarningSink warningSink) {
        //应用声明的minSdkVersion低于19时视为错误（minSdkVersion字段在API 24及以上可读）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int minSdkInt = appInfo.minSdkVersion;
            // Example: a declared minSdkVersion of 16 is below KITKAT (19), so it is reported with
            // 16 in the suggestion.
            if (minSdkInt < Build.VERSION_CODES.KITKAT) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.type = "env";
                errorInfo.code = "FC8805";
                errorInfo.message = "低于最低支持系统版本";
                errorInfo.suggestion = "支付SDK支持的minSdkVersion为19, 当前为" + minSdkInt;

                warningSink.report(errorInfo);
            }
        }
    }

}
