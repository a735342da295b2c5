/*
 * Click handler for the cancel button of the microphone permission tip. It dismisses the dialog
 * and reports the same no-permission message and flags that MicPermissionInterceptor reports.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.CLog;

/**
 * 取消申请麦克风权限：关闭提示框并回调失败
 */
public class MicPermissionCancelListener implements View.OnClickListener {
    public final EffectDialog dialog;
    public final CallbackRegistry.Callback2 callback;


    public MicPermissionCancelListener(MicPermissionTipInterceptor micPermissionTipInterceptor, EffectDialog dialog, CallbackRegistry.Callback2 callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 取消申请麦克风权限");
        callback.onResult("没有麦克风权限", false, true);
    }
}
