/*
 * Matches a bank by code "0404" or by a fixed fragment in its name, and allows the bank schema to
 * be pulled only when the package "cmb.pb" is installed.
 */
package app.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 检测招行app的checker
 */
public class CmbAppChecker extends BaseEbankSchemaPuller {
    CmbAppChecker(Context context) {
        super(context);
    }

    /**
     * 银行编码为0404或银行名称含招商时匹配
     */
    @Override
    protected boolean isEbankInstalled(String bankCode, String bankName) {
        // The code check comes first; a null bankCode just fails the equals and falls through to
        // the name check.
        if ("0404".equals(bankCode)) {
            return true;
        }
        if (bankName != null && bankName.contains("\u62db\u5546")) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean canPullSchema() {
        // appContext comes from the base class; if it is null, pulling is refused.
        return isCmbAppInstalled(appContext);
    }

    /**
     * 检测招行app是否安装
     */
    private boolean isCmbAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 only checks that the package exists; NameNotFoundException leaves
            // packageInfo null, so the result is false.
            packageInfo = context.getPackageManager().getPackageInfo("cmb.pb", 0);
        } catch (PackageManager.NameNotFoundException ignore) {

        }
        return packageInfo != null;
    }
}
