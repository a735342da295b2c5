/*
 * Deferred step after a denied permission. It finishes the activity with result false unless an
 * open-settings dialog is set, in which case it does nothing.
 */
package meltefen;

import com.netease.cc.permission.PermissionActivity;

public class PermissionRetryRunnable implements Runnable {
    public final PermissionCallback permissionCallback;

    public PermissionRetryRunnable(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void run() {
        if (permissionCallback.activity.openSettingsDialog == null) {
            PermissionActivity.finishWithResult(permissionCallback.activity, false);
        }
    }
}
