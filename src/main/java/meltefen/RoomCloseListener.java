/*
 * Click handler that logs the click, posts LiveCloseEvent(true) on the default EventBus, and then
 * dismisses the controller's confirm dialog obtained through accessConfirmDialog.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.CLog;

import org.greenrobot.eventbus.EventBus;

public class RoomCloseListener implements View.OnClickListener {
    public final RoomOpenLiveController controller;

    public RoomCloseListener(RoomOpenLiveController roomOpenLiveController) {
        this.controller = roomOpenLiveController;
    }

    public void onClick(View view) {
        CLog.i("RoomOpenLiveController",
                "\u70b9\u51fb\u5173\u95ed\u76f4\u64ad-->\u5f39\u7a97\u53d6\u6d88\u5173\u95ed\u76f4\u64ad");
        EventBus.getDefault().post(new LiveCloseEvent(true));
        RoomOpenLiveController.accessConfirmDialog(this.controller).dismiss();
    }
}
