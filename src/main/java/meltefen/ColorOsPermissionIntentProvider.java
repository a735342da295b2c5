/*
 * Builds an explicit intent for the ColorOS safe-center single-page permission screen, carrying
 * this app's package name as the "package" extra.
 */
package meltefen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class ColorOsPermissionIntentProvider implements IntentFactory {

    public final Activity activity;

    public ColorOsPermissionIntentProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent permissionIntent = new Intent();
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.putExtra("package", activity.getPackageName());
        // No action or data is set, so this component alone picks the target, and whether it is
        // installed only shows when the intent is started.
        ComponentName oppoComp = new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.singlepage.PermissionSinglePageActivity");
        permissionIntent.setComponent(oppoComp);

        return permissionIntent;
    }
}
