/*
 * Open-live callback for re-entering a room and restarting the live session. Its retry budget is
 * the static retryEnterRoomAndRestartLiveTime, which all instances share.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

/**
 * 重试进入房间并重新开播的回调
 */
public class RetryEnterRoomCallback implements OpenLiveInterceptorChain.OpenLiveCallback {
    public final RoomStateController controller;

    public RetryEnterRoomCallback(RoomStateController controller) {
        this.controller = controller;
    }

    @Override
    public void onStart() {
        CLog.i("RoomStateController", "retryEnterRoomAndRestartLive");
    }

    @Override
    public void onSuccess(){
        CLog.i("RoomStateController", "retryEnterRoomAndRestartLive onSuccess!!!");
        // Success refills the budget to 1 before pausing the live UI.
        RoomStateController.retryEnterRoomAndRestartLiveTime = 1;
        controller.pauseLiveUi();
    }

    @Override
    public void onFailure(String err, boolean retry, boolean notifyUser) {
        CLog.i("RoomStateController", "retryEnterRoomAndRestartLive failed-->" + err + " retryEnterRoomAndRestartLiveTime:" + RoomStateController.retryEnterRoomAndRestartLiveTime);
        // With a budget of 1, the first failure drops it to 0 and starts the open-live chain
        // again; a second failure then resets the live UI.
        if (RoomStateController.retryEnterRoomAndRestartLiveTime > 0) {
            RoomStateController.retryEnterRoomAndRestartLiveTime--;
            controller.startOpenLiveChain();
            return;
        }
        controller.resetLiveUi();
    }
}
