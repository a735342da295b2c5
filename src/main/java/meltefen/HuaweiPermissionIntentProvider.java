/*
 * Builds an intent for this app's permission screen on Huawei devices. It starts from the standard
 * app-details settings intent for this package. When the system manager package declares the
 * permission MainActivity, the intent is pointed at that activity instead.
 */
package meltefen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.netease.cc.common.log.CLog;

public class HuaweiPermissionIntentProvider implements IntentFactory {

    public final Activity activity;

    public HuaweiPermissionIntentProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws ActivityNotFoundException {
        Intent permissionIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        permissionIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.putExtra("package", activity.getPackageName());
        try {
            // If the system manager package is not installed, NameNotFoundException is logged
            // below and the plain app-details intent is returned.
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.huawei.systemmanager", PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = info.activities;
            ComponentName componentName = null;
            // Scans the declared activities by class name; a match only records the component,
            // which is applied after the loop.
            for (ActivityInfo i : activities) {
                if (i.name.equals("com.huawei.permissionmanager.ui.MainActivity")) {
                    componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                }
            }
            if (null != componentName) {
                // The action and data stay set, but the explicit component now decides which
                // activity opens.
                permissionIntent.setComponent(componentName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            CLog.e("HUAWEI", e.toString());
        }

        return permissionIntent;
    }
}
