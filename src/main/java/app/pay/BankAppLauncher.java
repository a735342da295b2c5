package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.epay.sdk.base.util.AppUtils;

/**
 * Opens the China Construction Bank app to pay: the app gets the pay's parameters and the page of
 * this app it returns to.
 */
public class BankAppLauncher {
    private static final String CCB_PACKAGE = "com.chinamworld.main";

    public static boolean isAvailable(Activity activity) {
        return AppUtils.isPackageInstalled(CCB_PACKAGE, activity);
    }

    public static boolean launch(Activity activity, String returnPackage, String returnActivity, String action, String params) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ccbapp://" + action + "?" + params));
        intent.setPackage(CCB_PACKAGE);
        intent.putExtra("returnPackage", returnPackage);
        intent.putExtra("returnActivity", returnActivity);
        return AppUtils.startUnSafeIntentActivity(activity, intent);
    }
}
