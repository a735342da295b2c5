/*
 * Reacts to an open-live attempt on the voice-live dialog by toggling its start button and loading
 * indicator. On failure it also reports the failure, and stops the record service.
 */
package meltefen;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

public class VoiceLiveStartCallback implements OpenLiveInterceptorChain.OpenLiveCallback {

    public final VoiceLiveDialogFragment fragment;


    public VoiceLiveStartCallback(VoiceLiveDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        // Blocks repeated taps while the attempt is in progress.
        VoiceLiveDialogFragment.getStartLiveButton(fragment).setEnabled(false);
        fragment.showLoading("");
        // Clears stored live info before the new attempt.
        LiveInfoManager.getInstance().reset();
    }

    @Override
    public void onSuccess() {
        // Loading is not dismissed here, only in onFailure.
        VoiceLiveDialogFragment.getStartLiveButton(fragment).setEnabled(true);


    }


    @Override
    public void onFailure(String message, boolean isShowToast, boolean reportEvent) {
        fragment.dismissLoading();
        VoiceLiveDialogFragment.getStartLiveButton(fragment).setEnabled(true);
        // A toast is shown only when there is a non-empty message and the caller asked for one.
        if (StringUtil.isNotEmptyOrNull(message) && isShowToast) {
            ToastUtil2.showText(AppContextHolder.getContext(), message, Toast.LENGTH_LONG);
        }
        // 失败回调
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "openLiveEvent").put("liveType",
                String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType)).put("state", "0").put("reason", message).build());

        CrashReporter.reportOpenLiveFail(message, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));

        // The service is looked up by class name, and unbinding is attempted only when it is
        // running.
        if (DeviceInfo.isServiceRunning(AppContextHolder.getContext(), CCRecordLiveService.class.getName())) {
            CLog.i("VoiceLiveDialogFragment", "startLive fail reason=" + message + "   CCRecordLiveService.unbindService()");
            CCRecordLiveService.unbindRecordService();
        }

    }

}
