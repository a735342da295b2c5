/*
 * Builds an explicit intent for the Meizu safe app's permission screen, carrying this app's
 * package name as the "package" extra.
 */
package meltefen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class MeizuPermissionIntentProvider implements IntentFactory {

    public final Activity activity;

    public MeizuPermissionIntentProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent permissionIntent = new Intent();
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.putExtra("package", activity.getPackageName());
        // The target activity depends on PermissionVendorHelper.isSdk21To22():
        // SecurityMainActivity when it returns true, PermissionMainActivity otherwise.
        ComponentName meizuComp = new ComponentName("com.meizu.safe", PermissionVendorHelper.isSdk21To22() ?
                "com.meizu.safe.SecurityMainActivity" : "com.meizu.safe.permission.PermissionMainActivity");
        permissionIntent.setComponent(meizuComp);

        return permissionIntent;
    }
}
