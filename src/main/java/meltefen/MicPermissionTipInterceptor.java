/*
 * A chain step that decides whether to show a microphone-permission tip before going on. With the
 * online config flag off, or on a device that needs no tip, it calls callback.onCancel at once.
 * Otherwise it shows a confirm/cancel dialog whose two listeners take over the callback.
 */
package meltefen;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

public class MicPermissionTipInterceptor implements CallbackRegistry {
    @Override
    public void remove() {

    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {

        boolean enable = OnlineAppConfig.getBooleanValue("enable_sdk_permission_tip_before_req", true);
        if (!enable) {
            callback.onCancel();
            return;
        }
        // The first-time Flyme check comes before the permission check, so on Flyme the tip is
        // shown once even when the permission is already granted.
        if (ResourceHelper.isFlyme() && !AppConfig.getFlymeHasShowMicPermissionTip(false)) {
            CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 判断是魅族手机，第一次，先弹提示窗");
            showMicPermissionTip(callback);
        } else if (!CcUtils.checkMicPermission(AppContextHolder.getContext())) {
            CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 没有麦克风权限 需要展示提示");
            showMicPermissionTip(callback);
        } else {
            callback.onCancel();
        }
    }

    public void showMicPermissionTip(CallbackRegistry.Callback2 callback) {
        // The dialog needs a live activity on top; otherwise the step ends with onResult and the
        // permission message instead of a dialog.
        boolean isLiveActivity = AppContextHolder.isOpenLiveActivityTop() || AppContextHolder.isVoiceLiveActivityTop();
        if (!isLiveActivity || AppContextHolder.getCurrentActivity() == null) {
            CLog.i("OpenLiveInterceptorChain", "CheckMicPermissionTipInterceptor 当前activity不是开播activity");
            callback.onResult("没有麦克风权限", false, true);
            return;
        }
        EffectDialog dialog = new EffectDialog(AppContextHolder.getCurrentActivity());
        // Each listener gets the same dialog and callback, so the outcome of the chain is decided
        // by whichever button is pressed.
        CcUtils.showDialog(dialog, null, ResourceHelper.getString(R.string.ccrlsdk_tip_mic_permission, new Object[0]), ResourceHelper.getString(R.string.ccrlsdk_btn_cancle, new Object[0]), new MicPermissionCancelListener(this, dialog, callback), ResourceHelper.getString(R.string.ccrlsdk_btn_confirm, new Object[0]), new MicPermissionConfirmListener(this, dialog, callback), false);
    }
}
