/*
 * Handles a back-key press on the controller's confirm dialog. It posts a CloseActivityEvent(true)
 * on the default EventBus, then dismisses the dialog it reads through
 * RoomOpenLiveController.accessConfirmDialog.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

import org.greenrobot.eventbus.EventBus;

public class BackKeyCancelCallback implements EffectDialog.BackPressListener {
    public final RoomOpenLiveController controller;

    public BackKeyCancelCallback(RoomOpenLiveController controller){
        this.controller = controller;
    }

    public void onBackPressed() {
        CLog.i("RoomOpenLiveController", "点击返回键-->弹窗取消关闭直播");
        EventBus.getDefault().post(new CloseActivityEvent(true));
        // The event is posted before the dismiss, so subscribers see it even if dismissing the
        // dialog triggers further callbacks.
        RoomOpenLiveController.accessConfirmDialog(controller).dismiss();
    }
}
