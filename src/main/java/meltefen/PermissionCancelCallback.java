/*
 * Listens for the user cancelling a permission request and passes a fixed message with the flags
 * false and true to the stored callback. The interceptor passed to the constructor is not kept.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.permission.PermissionActivity;

public class PermissionCancelCallback implements PermissionActivity.PermissionListener {
    public final CallbackRegistry.Callback2 callback;

    public PermissionCancelCallback(FloatWindowPermissionInterceptor interceptor, CallbackRegistry.Callback2 resultCallback) {
        callback = resultCallback;
    }

    @Override
    public void onCancel() {
        CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor onCancel");
        callback.onResult("\u6ca1\u6709\u60ac\u6d6e\u7a97\u6743\u9650", false, true);
    }

}
