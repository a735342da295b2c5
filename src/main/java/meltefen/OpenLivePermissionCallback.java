/*
 * Turns the floating-window permission result into a CallbackRegistry.Callback2 call. A grant
 * calls onCancel, and a denial calls onResult with a message and the flags false, true.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.permission.PermissionActivity;

public class OpenLivePermissionCallback implements PermissionActivity.PermissionResultCallback {
    public final CallbackRegistry.Callback2 callback;

    public OpenLivePermissionCallback(FloatWindowPermissionInterceptor openLiveInterceptorChain, CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionResult(Boolean result) {
        CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor onRequestPermissionsResult:" + result);
        // result is a Boolean, so a null value throws a NullPointerException on unboxing.
        if (result) {
            this.callback.onCancel();
        } else {
            this.callback.onResult("没有悬浮窗权限", false, true);
        }
    }
}
