/*
 * Runs two repeating timers for a RoomNetworkController on the given Looper: message 9 refreshes
 * the network speed every second, and message 16 decides every 30 seconds whether to show or hide
 * the network-exception tip. Each handled 9 or 16 message schedules its own successor, so one
 * initial send keeps that loop going; other message codes are ignored and not rescheduled.
 */
package meltefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;

public class RoomTimerHandler extends Handler {
    public final RoomNetworkController owner;

    public RoomTimerHandler(RoomNetworkController roomNetworkController, Looper looper) {
        super(looper);
        this.owner = roomNetworkController;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
        if (what != 9) {
            if (what == 16) {
                RoomNetworkController roomNetworkController = this.owner;
                if (roomNetworkController.liveTipView != null) {
                    RoomOpenLiveController roomOpenLiveController = (RoomOpenLiveController) roomNetworkController.findNode("roomcontrollers.RoomOpenLiveController");
                    TextView tipView;
                    // The tip shows only when upload latency exceeds 200, upload speed is
                    // non-negative and the network is available; a missing RoomOpenLiveController
                    // counts as latency 0, so the tip stays hidden.
                    if ((roomOpenLiveController != null ? roomOpenLiveController.getUploadLatency() : 0) > 200 && roomNetworkController.getUploadSpeed() >= 0 && ResourceHelper.isNetworkAvailable(AppContextHolder.getContext()) && (tipView = roomNetworkController.liveTipView) != null) {
                        tipView.setVisibility(View.VISIBLE);
                        roomNetworkController.liveTipView.setText(ResourceHelper.getString(R.string.ccrlsdk_text_live_network_exception, new Object[0]));
                    } else if (roomNetworkController.liveTipView.getVisibility() == 0 && roomNetworkController.liveTipView.getText() != null && TextUtils.equals(roomNetworkController.liveTipView.getText().toString(), ResourceHelper.getString(R.string.ccrlsdk_text_live_network_exception, new Object[0]))) {
                        roomNetworkController.liveTipView.setVisibility(View.GONE);
                    }
                }
                sendEmptyMessageDelayed(16, 30000L);
                return;
            }
            return;
        }
        this.owner.refreshNetSpeed();
        sendEmptyMessageDelayed(9, 1000L);
    }
}
