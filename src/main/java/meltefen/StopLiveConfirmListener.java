/*
 * Confirm button for stopping live. It chooses how to stop based on LiveInfoManager's isLive flag,
 * and in both branches it dismisses the controller's confirm dialog.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;

public class StopLiveConfirmListener implements View.OnClickListener{
    public final RoomOpenLiveController controller;

    public StopLiveConfirmListener(RoomOpenLiveController controller){
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        CLog.i("RoomOpenLiveController", "stoplive confirm");
        // When not live, the controller finishes live itself; when live, LiveTaskHolder.stopLive
        // is used instead.
        if (!LiveInfoManager.getInstance().isLive) {
            this.controller.finishLive();
            RoomOpenLiveController.accessConfirmDialog(this.controller).dismiss();
        } else {
            CLog.i("RoomOpenLiveController", "isLiveError close live and destory sdk");
            LiveTaskHolder.stopLive();
            RoomOpenLiveController.accessConfirmDialog(this.controller).dismiss();
        }
    }
}
