/*
 * Confirm button of the microphone-permission tip dialog. It dismisses the dialog, records that
 * the tip was shown, and lets the chain proceed through callback.onCancel.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;

public class MicPermissionConfirmListener implements View.OnClickListener{
    public final EffectDialog dialog;
    public final CallbackRegistry.Callback2 callback;

    public MicPermissionConfirmListener(MicPermissionTipInterceptor interceptor, EffectDialog dialog, CallbackRegistry.Callback2 callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        // With this flag set, MicPermissionTipInterceptor no longer treats the device as a
        // first-time Flyme case, so later runs show the tip only when the permission is missing.
        AppConfig.setFlymeHasShowMicPermissionTip(true);
        this.callback.onCancel();
        CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 申请麦克风权限");
    }
}
