/*
 * Runs the voice-live session as a ConfigChainNode and tracks its state in liveStatus, starting at
 * LIVE_PREVIEW. onStart registers on the event bus. onStop finishes a live session, unregisters
 * and cancels pending requests under tag. Ticket requests go out through fetchVoiceTicket.
 * VoiceTicketEvent 2 retries, and VoiceTicketEvent 1 moves to LIVING, resumes the manager and
 * closes the voice-live screen. LiveErrorEvent 2 ends the session. finishLive sends the close
 * callback only from LIVING; from preview it just cancels and notifies the manager.
 */
package meltefen;

import android.app.DialogFragment;
import android.content.Intent;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;
import com.netease.ccrlsdk.live.model.LiveErrorEvent;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceLiveController extends ConfigChainNode {
    /**
     * Serves as both log tag and request tag, so cancelRequest(tag) reaches the requests sent by
     * fetchVoiceTicket.
     */
    public String tag = "StartVoiceLiveController";
    /**
     * LIVE_PREVIEW until a ticket succeeds, LIVING after that, and LIVING_STOP once finishLive has
     * ended a live session.
     */
    public LiveStatus liveStatus = LiveStatus.LIVE_PREVIEW;


    @Override
    public void onStart(Intent intent, RecordLiveParam param) {

        // Registration is what lets the @Subscribe methods below receive events.
        ResourceHelper.registerEventBus(this);

    }

    @Override
    public void onStop(Intent intent, boolean forceStop) {

        // Only a live session is finished here. A controller stopped in preview just unregisters
        // and cancels, and never calls manager.onLiveFinished.
        if(isLiving()){
            finishLive();
        }

        ResourceHelper.unregisterEventBus(this);

        // Cancels anything still pending under tag, including a ticket fetch started during
        // preview.
        VoiceLiveTcpManager.getInstance().cancelRequest(tag);
    }

    @Override
    public void onVoiceLiveChainSuccess() {
        // Acts only while LiveInfoManager reports paused: it requests card info again for the
        // current user and channel, then fetches a new ticket.
        if (LiveInfoManager.getInstance().paused){
            CLog.i(tag,"onVoiceLiveChainSuccess");
            CcUtils.requestCardInfo(UserConfig.getUserIntUID(), LiveInfoManager.getInstance().lastStatusCode, null);
            fetchVoiceTicket();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SdkControllEvent event) {
        // Any other method name is ignored.
        switch (event.methodName) {
            case "audioTicketNeedRefresh":
                CLog.i(tag, "游戏通知需要重新获取ticket");
                fetchVoiceTicket();
                break;
            case "closeSDK":
                CLog.i(tag, "游戏通知关播");
                finishLive();
                break;
        }
    }

    public final void fetchVoiceTicket() {
        CLog.i(tag, "fetchChannelVoiceTicket");
        // The reply goes to VoiceTicketResponseHandler. The request carries tag, so onStop and
        // finishLive can cancel it.
        VoiceLiveTcpManager.getInstance().fetchVoiceLiveState(tag,new VoiceTicketResponseHandler(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VoiceTicketEvent event) {
        // There is no limit here; VoiceTicketCallback only posts type 2 while
        // VoiceEngineInstance.retryCount is 0 or more.
        if (event.eventType == 2) {
            CLog.i(tag, "fetchChannelVoiceTicket失败，重试");
            fetchVoiceTicket();
        } else if (event.eventType == 1) {
            CLog.i(tag, "开播成功！！！请求liveInfo成功。是否早已在直播:" + isLiving());

            // A second success while already LIVING is ignored, so resumeAll and the screen close
            // run once per session.
            if (isLiving())
                return;

            liveStatus = LiveStatus.LIVING;

            this.manager.resumeAll();


            // 把直播间关闭
            if (AppContextHolder.getCurrentActivity() != null && AppContextHolder.getCurrentActivity() instanceof VoiceLiveActivity) {
                AppContextHolder.getCurrentActivity().finish();
            } else {
                // Otherwise the top dialog is dismissed, but only if it is a
                // VoiceLiveDialogFragment. dismissAllowingStateLoss avoids an exception when state
                // has already been saved.
                DialogFragment fragment = AppDialogFragmentManager.instance.getLastDialogFragment();
                if (fragment instanceof VoiceLiveDialogFragment) {
                    fragment.dismissAllowingStateLoss();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveErrorEvent event) {
        // Only error id 2 is handled. In preview the game is also told that opening failed, with
        // state 0. While LIVING the session just ends, and in LIVING_STOP nothing happens.
        if (event.id == 2) {
            CLog.i(tag, "LiveErrorEvent");

            if (liveStatus == LiveStatus.LIVE_PREVIEW) {
                onLiveError();
                CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "openLiveEvent")
                        .put("state", "0")
                        .put("reason", "audioTicket data error")
                        .build());
            } else if (isLiving()) {
                onLiveError();
            }
        }
    }

    /**
     * Shared by both error branches; finishLive then picks its path from liveStatus.
     */
    public void onLiveError() {
        CLog.i(tag, "onLiveError");

        LiveInfoManager.getInstance().isLive = true;

        finishLive();
    }


    public void finishLive(){
        CLog.i(tag, "finishLive, isLiving: " + isLiving());

        // Does nothing in LIVING_STOP, so repeated calls after a stop have no effect.
        if (isLiving()) {

            // The state changes first, so isLiving is already false for anything triggered by the
            // calls below.
            liveStatus = LiveStatus.LIVING_STOP;

            VoiceLiveTcpManager.getInstance().cancelRequest(tag);

            VoiceEngineInstance.getInstance().resetRetry();

            // The close callback carries the liveType from the SDK's init config and is sent only
            // when leaving LIVING.
            CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "closeLiveEvent")
                    .put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                    .build());

            if(this.manager != null){
                this.manager.onLiveFinished();
            }

        } else if(liveStatus == LiveStatus.LIVE_PREVIEW){

            // From preview it cancels and notifies the manager but keeps LIVE_PREVIEW and sends no
            // close callback.
            VoiceLiveTcpManager.getInstance().cancelRequest(tag);

            VoiceEngineInstance.getInstance().resetRetry();

            if(this.manager != null){
                this.manager.onLiveFinished();
            }

        }

    }

    public boolean isLiving() {
        return liveStatus == LiveStatus.LIVING;
    }


    public void restartLive(){
        CLog.i(tag,"restartLive, isLiving: " + isLiving());

        // Fetches a new ticket only while LIVING; in preview or after a stop it does nothing.
        if(isLiving()) {

            fetchVoiceTicket();

        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkChangeEvent event) {
        // Network changes are only logged; the session is not stopped or restarted here.
        switch (event.type) {
            case -2:
                CLog.i(tag, "断网");
                break;
            case 1:
                CLog.i(tag, String.format(Locale.getDefault(), "网络变更!! pre:%d cur:%d", event.preState, event.curState));
                break;
            default:
                break;
        }
    }
}
