/*
 * Click listener that opens a settings screen and then closes the permission activity.
 */
package meltefen;

import android.content.Intent;
import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public class PermissionIntentClickListener implements View.OnClickListener{
    public final PermissionActivity permissionActivity;
    public final Intent intent;

    public PermissionIntentClickListener(PermissionActivity activity, Intent intent) {
        this.permissionActivity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        // A supplied intent takes priority. Without one, the app settings screen opens only when
        // the permission type is 0; for other types nothing is opened.
        if (intent != null) {
            permissionActivity.startActivity(intent);
        } else if (PermissionActivity.getPermissionType(permissionActivity) == 0) {
            Intent appSettingsIntent = PermissionIntentHelper.getAppSettingsIntent(permissionActivity);
            permissionActivity.startActivity(appSettingsIntent);
        }
        // Runs in every branch, so the activity closes even when no screen was started.
        permissionActivity.finish();
    }
}
