/*
 * Runs a RoomOpenLiveController's live-start steps on the given looper, choosing the step by
 * message code. Code 5 sets up the engine and starts the live; 1 handles a reported start success
 * and 2 a failure; 3 restarts the engine and 4 stops the live. Codes 6 and 7 are checks for a
 * dropped network and a start that takes too long; a success cancels both.
 */
package meltefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

public class RoomOpenLiveHandler extends Handler {

    public final RoomOpenLiveController controller;

    public RoomOpenLiveHandler(RoomOpenLiveController controller, Looper looper) {
        // Every message is handled on this looper's thread, so the controller calls below run
        // there.
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                CLog.i("RoomOpenLiveController", "msg_init_engine");
                // The engine is made and the user info uploaded before the engine starts the live.
                RoomOpenLiveController.accessInitEngine(controller);
                RoomOpenLiveController.accessUploadUserInfo(controller);
                RoomOpenLiveController.accessEngine(controller).accessVideoLink();
                RoomOpenLiveController.accessEngine(controller).startLive(RoomOpenLiveController.accessBuildLiveConfig(controller));
                break;
            case 4:
                CLog.i("RoomOpenLiveController", "msg_stop_live");
                controller.finishLive();
                break;
            case 1:
                CLog.i("RoomOpenLiveController", "msg_start_live_success");
                RoomOpenLiveController.accessObserveState(controller);
                // The ready flag is cleared before the status fetch and the openLiveEvent callback
                // with state "1", so a later success message sends no second event.
                if (RoomOpenLiveController.accessReadyForStart(controller)) {
                    RoomOpenLiveController.setReadyForStart(controller, false);
                    RoomOpenLiveController.accessFetchLiveStatus(controller);
                    CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().
                            put("func", "openLiveEvent").
                            put("liveType", String.valueOf(
                                    CCRecordLiveSDKMgr.getInstance()
                                            .getLiveSdkInitConfig().liveType)).
                            put("state", "1").
                            build());
                }
                // These steps run on every success message, whether or not the ready flag was set.
                controller.controlView.onLiveStarted();
                // Removing pending 6 and 7 messages keeps a delayed network or timeout check from
                // tearing down a live that has started.
                removeMessages(6);
                removeMessages(7);
                ToastUtil2.showText(AppContextHolder.getContext(), ResourceHelper.getString(R.string.ccrlsdk_tip_start_live_success, new Object[0]), Toast.LENGTH_SHORT);
                break;
            case 6:
                CLog.i("RoomOpenLiveController", "msg_check_network_error_stop_live");
                // The error is shown only if the network is still down when this message is
                // handled.
                if (!ResourceHelper.isNetworkAvailable(AppContextHolder.getContext())) {
                    controller.showLiveError();
                }
                break;
            case 2:
                CLog.i("RoomOpenLiveController", "msg_start_live_failed");
                RoomOpenLiveController.onMsgStartLiveFail(controller, msg);
                break;
            case 7:
                CLog.i("RoomOpenLiveController", "msg_start_live_waiting_timeout");
                // Does nothing if living was reached in the meantime. Otherwise it queues a code 2
                // message on the controller's handler instead of calling the failure path
                // directly.
                if (!RoomOpenLiveController.accessIsLiving(controller)) {
                    CLog.e("RoomOpenLiveController", "start live failed!! ----- start live waiting timeout!", true);
                    Message.obtain(RoomOpenLiveController.accessHandler(controller), 2).sendToTarget();
                }
                break;
            case 3:
                CLog.i("RoomOpenLiveController", "msg_restart_engine");
                controller.restartEngine(false);
                break;
            // Any other code is ignored.
            default:
                break;
        }
    }
}
