/*
 * Click listener that ends the permission activity through PermissionActivity.finishWithResult
 * with a false result.
 */
package meltefen;

import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public class PermissionActivityClickListener implements View.OnClickListener{
    public final PermissionActivity permissionActivity;

    public PermissionActivityClickListener(PermissionActivity activity) {
        this.permissionActivity = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionActivity.finishWithResult(permissionActivity,false);
    }
}
