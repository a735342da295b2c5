package meltefen;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionActivity;

/**
 * The answer to a single permission of the permission screen: granted ends it with success, denied
 * ends it 200 ms later with failure unless the open-settings dialog shows by then.
 */
public class SingleRationaleCallback implements CallbackTypes.StatusListener {
    public final PermissionActivity activity;

    public SingleRationaleCallback(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStarted(int code) {
        PermissionActivity.finishWithPermissionResult(activity, false);
        Log.d("PermissionActivity", "单个权限允许 code:" + code, true);
    }

    @Override
    public void onFinished(int code) {
        Log.d("PermissionActivity", "单个权限 rationale code:" + code, true);
    }

    @Override
    public void onError(int code) {
        PermissionActivity.getHandler(this.activity).postDelayed(new PermissionCheckRunnable(this), 200);
        PermissionActivity.setPermissionChecked(this.activity, true);
        Log.d("PermissionActivity", "单个权限禁止 code:" + code, true);
    }
}
