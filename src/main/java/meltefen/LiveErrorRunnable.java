/*
 * Handles a live-stream error when run, likely posted to another thread by RoomOpenLiveController.
 * It sets the shared LiveInfoManager live flag, disables the float window's toolbar controls,
 * starts its engine if needed and shows the given tip text. It then always has the controller
 * finish the live session silently.
 */
package meltefen;

import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindowView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

public class LiveErrorRunnable implements Runnable {

    public final RoomOpenLiveController controller;
    public final String tipText;

    public LiveErrorRunnable(RoomOpenLiveController controller, String tipText) {
        this.controller = controller;
        this.tipText = tipText;
    }

    @Override
    public void run() {
        CLog.e("RoomOpenLiveController", "onliveError ");
        // This singleton flag is set before any view work, so it changes even when no float window
        // exists.
        LiveInfoManager.getInstance().isLive = true;
        LivingFloatWindowView floatWindow = RoomOpenLiveController.accessFloatWindow(controller);
        // Without a float window every UI step is skipped, but the silent finish below still runs.
        if (floatWindow != null) {
            CcUtils.setViewEnabled(floatWindow.findViewById(R.id.btn_toolbar_person), false);
            CcUtils.setViewEnabled(floatWindow.findViewById(R.id.btn_toolbar_share), false);
            CcUtils.setViewEnabled(floatWindow.findViewById(R.id.btn_toolbar_mic), false);
            CcUtils.setViewEnabled(floatWindow.findViewById(R.id.btn_toolbar_live_pause), false);
            CcUtils.setViewEnabled(floatWindow.findViewById(R.id.btn_toolbar_chat_fold), false);
            CcUtils.setViewEnabled(floatWindow.findViewById(R.id.layout_toolbar_content), false);
            // The engineStarted check keeps the engine from being started a second time.
            if (!floatWindow.engineStarted) {
                floatWindow.startEngine();
            }

            TextView tip = floatWindow.findViewById(R.id.tv_live_tip);
            // The tip view may be absent from the layout, so its visibility and text are set only
            // when it is found.
            if (tip != null) {
                tip.setVisibility(View.VISIBLE);
                tip.setText(this.tipText);
            }
        }

        RoomOpenLiveController.accessFinishLiveSilently(controller);
    }
}
