/*
 * Reports a package-type error whenever SDK logging is enabled, with a suggestion to remove the
 * openSdkLog() call from release builds.
 */
package app.diagnostics;

import com.netease.epay.sdk.base.core.SdkConfig;

public class LogConfigCheck implements HealthCheck {

    @Override
    public void check(WarningSink warningSink) {
        if (SdkConfig.isLogEnable) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "package";
            errorInfo.code = "FC8809";
            errorInfo.message = "日志输出配置错误";
            errorInfo.suggestion = "正式包请删除配置接口openSdkLog()";

            warningSink.report(errorInfo);
        }
    }
}
