/*
 * Builds the Intent that opens the app's permission settings. It picks a vendor-specific provider
 * by Build.MANUFACTURER and falls back to the standard application-details screen.
 */
package meltefen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class PermissionIntentHelper {

    /**
     * Read once when the class loads; PermissionVendorHelper also matches vendors against this
     * value.
     */
    public static final String manufacturer = Build.MANUFACTURER;

    /**
     * The manufacturer is compared ignoring case, so "Xiaomi" and "XIAOMI" both choose the Xiaomi
     * provider; any other maker keeps the default provider. An exception while building a provider
     * or its intent is logged and replaced by the application-details intent for this package.
     */
    public static Intent getPermissionSettingIntent(Activity activity) {
        IntentFactory appSettingIntentFactory = new DefaultPermissionIntentProvider(activity);
        try {
            if ("HUAWEI".equalsIgnoreCase(manufacturer)) {
                appSettingIntentFactory = new HuaweiPermissionIntentProvider(activity);
            } else if ("OPPO".equalsIgnoreCase(manufacturer)) {
                appSettingIntentFactory = new ColorOsPermissionIntentProvider(activity);
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                appSettingIntentFactory = new VivoPermissionIntentProvider(activity);
            } else if ("XIAOMI".equalsIgnoreCase(manufacturer)) {
                appSettingIntentFactory = new XiaomiPermissionIntentProvider(activity);
            } else if("meizu".equalsIgnoreCase(manufacturer)) {
                appSettingIntentFactory = new MeizuPermissionIntentProvider(activity);
            }
            return appSettingIntentFactory.createIntent();
        } catch (Exception e) {
            Log.e("Permissions4M", StringUtils2.newBuilder("手机品牌为：")
                    .append(manufacturer)
                    .append("异常抛出，：")
                    .append(e.getMessage())
                    .toString());
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            return intent;
        }
    }

    /**
     * Builds the same application-details intent as the fallback above, without trying a vendor
     * screen. The data URI is "package:" followed by the package name.
     */
    public static Intent getAppSettingsIntent(Activity activity) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

}
