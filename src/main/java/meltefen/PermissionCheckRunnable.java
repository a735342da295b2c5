/*
 * Ends the permission activity with a false result, but only when its openSettingsDialog is null;
 * while that dialog exists the activity is left open.
 */
package meltefen;

import com.netease.cc.permission.PermissionActivity;

public class PermissionCheckRunnable implements Runnable {
    public final SingleRationaleCallback rationaleCallback;

    public PermissionCheckRunnable(SingleRationaleCallback rationaleCallback) {
        this.rationaleCallback = rationaleCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.rationaleCallback.activity.openSettingsDialog == null) {
            PermissionActivity.finishWithResult(this.rationaleCallback.activity, false);
        }
    }
}
