/*
 * Drives VoiceLiveActivity through the open-live chain's callbacks. onStart disables the start
 * button, shows a loading view and resets LiveInfoManager, and onSuccess re-enables the button.
 * onFailure hides the loading view, re-enables the button and shows the reason as a toast when
 * allowed. It also reports the failure to the SDK host and CrashReporter, and unbinds
 * CCRecordLiveService if that service is running.
 */
package meltefen;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

public class VoiceLiveCallback implements OpenLiveInterceptorChain.OpenLiveCallback {
    public final VoiceLiveActivity activity;

    public VoiceLiveCallback(VoiceLiveActivity voiceLiveActivity) {
        this.activity = voiceLiveActivity;
    }

    @Override
    public void onFailure(String reason, boolean showToast, boolean reportEvent) {
        this.activity.dismissLoading();
        VoiceLiveActivity.getStartLiveButton(this.activity).setEnabled(true);
        // The toast needs both a non-empty reason and showToast true, while the SDK event and
        // crash report below are sent on every failure, even with an empty reason.
        if (StringUtil.isNotEmptyOrNull(reason) && showToast) {
            ToastUtil2.showText(AppContextHolder.getContext(), reason, Toast.LENGTH_LONG);
        }
        // The host gets an openLiveEvent with state "0", the configured live type and the reason.
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "openLiveEvent").put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType)).put("state", "0").put("reason", reason).build());
        CrashReporter.reportOpenLiveFailure(reason, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
        // The unbind runs only when the device reports the service as running, so a failure before
        // the service started skips it.
        if (DeviceInfo.isServiceRunning(AppContextHolder.getContext(), CCRecordLiveService.class.getName())) {
            CLog.i("VoiceLiveActivity", "startLive fail reason=" + reason + "   CCRecordLiveService.unbindService()");
            CCRecordLiveService.unbindRecordService();
        }
    }

    @Override
    public void onStart() {
        VoiceLiveActivity.getStartLiveButton(this.activity).setEnabled(false);
        this.activity.showLoading("");
        LiveInfoManager.getInstance().reset();
    }

    @Override
    public void onSuccess() {
        VoiceLiveActivity.getStartLiveButton(this.activity).setEnabled(true);
    }
}
