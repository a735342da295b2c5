/*
 * Status listener for a request for several permissions in PermissionActivity.
 */
package meltefen;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionActivity;

public class PermissionCallback implements CallbackTypes.StatusListener {
    public final PermissionActivity activity;
    public final String[] permissions;

    public PermissionCallback(PermissionActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onStarted(int code) {
        // When the permission check passes, the activity finishes with result false before the log
        // line below runs.
        if (CcUtils.checkPermissions(this.activity, this.permissions, false)) {
            PermissionActivity.finishWithPermissionResult(activity, false);
        }
        Log.d("PermissionActivity", "多个权限允许 code:" + code, true);
    }

    @Override
    public void onFinished(int code) {
        Log.d("PermissionActivity", "多个权限 rationale code:" + code, true);
    }

    @Override
    public void onError(int code) {
        // The finish check waits 200 ms in PermissionRetryRunnable, while the checked flag is set
        // at once, so it is already true when that runnable runs.
        PermissionActivity.getHandler(this.activity).postDelayed(new PermissionRetryRunnable(this), 200);
        PermissionActivity.setPermissionChecked(this.activity, true);
        Log.d("PermissionActivity", "多个权限禁止 code:" + code, true);
    }
}
