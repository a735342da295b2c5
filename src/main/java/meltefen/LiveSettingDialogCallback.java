/*
 * Drives the live-settings dialog through an open-live attempt. onStart locks the start button,
 * shows a loading indicator and resets the shared live info. onSuccess unlocks the button.
 * onFailure undoes the loading state, may show the message as a toast, may report the failure, and
 * unbinds the record service if it is running.
 */
package meltefen;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

public class LiveSettingDialogCallback implements OpenLiveInterceptorChain.OpenLiveCallback {

    public final LiveSettingDialogFragment fragment;

    public LiveSettingDialogCallback(LiveSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        // Stays disabled until onSuccess or onFailure turns it back on.
        LiveSettingDialogFragment.getStartLiveButton(fragment).setEnabled(false);
        fragment.showLoading("");
        LiveInfoManager.getInstance().reset();
    }

    @Override
    public void onSuccess() {
        LiveSettingDialogFragment.getStartLiveButton(fragment).setEnabled(true);
    }

    @Override
    public void onFailure(String msg, boolean showToast, boolean reportEvent) {

        fragment.dismissLoading();
        LiveSettingDialogFragment.getStartLiveButton(fragment).setEnabled(true);
        // A toast appears only when showToast is set and the message has text other than the
        // literal "null".
        if (msg != null && !"".equals(msg) && !"null".equals(msg) && showToast)
            ToastUtil2.showText(AppContextHolder.getContext(), msg, Toast.LENGTH_LONG);

        if (reportEvent) {
            // State "0" marks the open attempt as failed. The report carries the SDK's configured
            // live type and the raw message as the reason.
            String localSdkCallBackMsg = SdkCallBackMsg.obtain()
                    .addCallbackLabel()
                    .put("func", "openLiveEvent")
                    .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                    .put("state", "0")
                    .put("reason", msg)
                    .build();
            CCRecordLiveSDKMgr.getInstance().onEventCallBack(localSdkCallBackMsg);

            CrashReporter.report(msg, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
        }
        // The service is unbound only when it is found running, so a failure before it started
        // leaves nothing to undo.
        if (DeviceInfo.isServiceRunning(AppContextHolder.getContext(), CCRecordLiveService.class.getName())) {
            CLog.i("LiveSettingDialogFragment", "startLive fail reason=" + msg + "   CCRecordLiveService.unbindService()");
            CCRecordLiveService.unbindRecordService();
        }
    }
}
