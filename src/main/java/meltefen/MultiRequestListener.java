package meltefen;

import com.netease.cc.permission.PermissionActivity;

/**
 * Marks a request of several permissions made by the permission screen.
 */
public class MultiRequestListener implements CallbackTypes.BaseListener {
    public final PermissionActivity activity;

    public MultiRequestListener(PermissionActivity activity) {
        this.activity = activity;
    }
}
