/*
 * Receives an activity result for PermissionActivity, passes its code and data to
 * showOpenSettingsDialogFor on that activity, and then logs the code.
 */
package meltefen;

import android.content.Intent;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionActivity;

public class PermissionIntentCallback implements CallbackTypes.ActivityResultListener {
    public final PermissionActivity activity;

    public PermissionIntentCallback(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Intent data) {
        PermissionActivity.showOpenSettingsDialogFor(this.activity, code, data);
        Log.d("PermissionActivity", "单个权限 pageIntent code:" + code, false);
    }
}
