/*
 * Drives the live settings screen while the open-live interceptor chain runs. onStart disables the
 * start button, clears the title and resets LiveInfoManager. onSuccess enables the button again.
 * onFailure restores the screen, may show the reason and report it to the SDK host and crash
 * reporting, and stops the record service if it is still running.
 */
package meltefen;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

public class LiveSettingCallback implements OpenLiveInterceptorChain.OpenLiveCallback {
    public final LiveSettingActivity activity;

    public LiveSettingCallback(LiveSettingActivity liveSettingActivity) {
        this.activity = liveSettingActivity;
    }

    @Override
    public void onStart() {
        LiveSettingActivity.getStartLiveButton(this.activity).setEnabled(false);
        LiveSettingActivity.applyTitle(this.activity, "");
        LiveInfoManager.getInstance().reset();
    }

    @Override
    public void onSuccess() {
        LiveSettingActivity.getStartLiveButton(this.activity).setEnabled(true);
    }

    @Override
    public void onFailure(final String reason, boolean showToast, boolean reportEvent) {
        // The screen state is restored and the button enabled before any reporting, so a failing
        // report still leaves the screen usable.
        LiveSettingActivity.refreshStateOf(this.activity);
        LiveSettingActivity.getStartLiveButton(this.activity).setEnabled(true);
        // A toast needs both a non-empty reason and showToast; a null reason with showToast true
        // shows nothing.
        if (StringUtil.isNotEmptyOrNull(reason) && showToast) {
            ToastUtil2.showText(AppContextHolder.getApplication(), reason, Toast.LENGTH_LONG);
        }
        if (reportEvent) {
            // The host sees state "0" with the reason and the configured liveType as text, and the
            // same pair goes to CrashReporter.
            CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "openLiveEvent").put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType)).put("state", "0").put("reason", reason).build());
            CrashReporter.reportOpenLiveFailure(reason, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
        }
        // The service is unbound only if it is running, checked by class name.
        if (DeviceInfo.isServiceRunning(AppContextHolder.getApplication(), CCRecordLiveService.class.getName())) {
            CLog.i("LiveSettingActivity", "startLive fail reason=" + reason + "   CCRecordLiveService.unbindService()");
            CCRecordLiveService.unbindRecordService();
        }
    }
}
