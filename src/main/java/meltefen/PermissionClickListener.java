/*
 * Click handler that launches a permission request through PermissionActivity with the given
 * context, result callback and permission data. It then dismisses the dialog that carries the
 * button.
 */
package meltefen;

import android.content.Context;
import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public final class PermissionClickListener implements View.OnClickListener{

    public final Context context;
    public final PermissionActivity.PermissionResultCallback callback;
    public final PermissionChecker permissionData;
    public final EffectDialog dialog;

    public PermissionClickListener(Context context, PermissionActivity.PermissionResultCallback callback, PermissionChecker permissionData, EffectDialog dialog) {
        this.context = context;
        this.callback = callback;
        this.permissionData = permissionData;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The launch comes first, so the dialog stays open until launchPermissionRequest returns.
        PermissionActivity.launchPermissionRequest(this.context, null, this.callback, this.permissionData);
        this.dialog.dismiss();
    }
}
