/*
 * Click listener for a permission dialog's dismiss button. It notifies the listener before
 * dismissing the dialog.
 */
package meltefen;

import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public final class PermissionDialogDismissListener implements View.OnClickListener {
    public final PermissionActivity.PermissionListener callback;
    public final EffectDialog dialog;

    public PermissionDialogDismissListener(PermissionActivity.PermissionListener permissionListener, EffectDialog effectDialog) {
        this.callback = permissionListener;
        this.dialog = effectDialog;
    }

    @Override
    public void onClick(View v) {
        // A null listener skips the notice; a non-null one must be a PermissionCancelCallback, or
        // the cast throws.
        PermissionActivity.PermissionListener permissionListener = this.callback;
        if (permissionListener != null) {
            ((PermissionCancelCallback) permissionListener).onCancel();
        }
        this.dialog.dismiss();
    }
}
