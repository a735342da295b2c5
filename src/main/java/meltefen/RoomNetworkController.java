/*
 * Shows the live upload speed and a no-upload tip in the room view, and reacts to network changes.
 * Network-state broadcasts arrive through networkReceiver, which is registered in onStart and
 * unregistered in onStop. The handler drives periodic work on the main looper, and every unbind,
 * detach and stop path clears its pending messages. Speed values come from the
 * RoomOpenLiveController node, which is found by name in the chain.
 */
package meltefen;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

public class RoomNetworkController extends ConfigChainNode {
    public TextView netSpeedView;
    public TextView liveTipView;

    public Handler handler = new RoomTimerHandler(this, Looper.getMainLooper());
    public final BroadcastReceiver networkReceiver = new NetworkStateReceiver(this);

    @Override
    public void bindView(View view) {
        netSpeedView = view.findViewById(R.id.tv_net_speed);
        liveTipView = view.findViewById(R.id.tv_live_tip);

        // Queues message types 9 and 16 for RoomTimerHandler once both views are bound.
        handler.sendEmptyMessage(9);
        handler.sendEmptyMessage(16);
    }

    @Override
    public void unbindViews(View view) {
        handler.removeCallbacksAndMessages(null);
    }

    public final void receiveNetworkChange( int networkType) {
        CLog.d("RoomNetworkController", "receiveNetworkChange type = " + networkType);
        // Only logs and hands the type to the manager. The display is updated in
        // onNetworkTypeChanged.
        manager.notifyNetworkTypeChanged(networkType);
    }

    public int getUploadSpeed() {
        RoomOpenLiveController controller = (RoomOpenLiveController) findNode("roomcontrollers.RoomOpenLiveController");
        if(controller != null){
            return controller.getUploadSpeed();
        }
        // Returns 0 when no RoomOpenLiveController node is found in the chain.
        return 0;
    }

    public final void refreshNetSpeed() {
        RoomOpenLiveController controller = (RoomOpenLiveController) findNode("roomcontrollers.RoomOpenLiveController");
        // While the broadcast is paused, the speed view is hidden and the method stops here.
        if(controller != null && controller.livePaused){//开播暂停时不显示网速
            netSpeedView.setVisibility(View.GONE);
            return;
        }

        int uploadSpeed = 0;
        RoomOpenLiveController speedController = ((RoomOpenLiveController)findNode("roomcontrollers.RoomOpenLiveController"));
        if(speedController != null){
            uploadSpeed = speedController.getUploadSpeed();
        }
        if(netSpeedView != null){
            netSpeedView.setVisibility(View.VISIBLE);
            if(uploadSpeed > 0){
                // The units step at 1024. For example, 800 shows "800B/s", 1536 shows "1.5KB/s",
                // and 3145728 shows "3.0MB/s".
                if(uploadSpeed < 1024){
                    netSpeedView.setText(String.format("%dB/s", uploadSpeed));
                }else if(uploadSpeed < 1024*1024){
                    float kb = 1.0f*uploadSpeed/1024;
                    netSpeedView.setText(String.format("%.1fKB/s", kb));
                }else {
                    float mb = 1.0f*uploadSpeed/(1024*1024);
                    netSpeedView.setText(String.format("%.1fMB/s", mb));
                }
            }else{
                // A speed of zero or less shows "0KB/s". That text is replaced by the no-upload
                // tip when the network is unavailable.
                netSpeedView.setText("0KB/s");
                if(!ResourceHelper.isNetworkAvailable(AppContextHolder.getContext())){
                    netSpeedView.setText(ResourceHelper.getString(R.string.ccrlsdk_tip_live_not_upload_speed));
                }
            }
        }
    }


    @Override
    public void onDetach() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart(Intent intent, RecordLiveParam roomParam) {
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(this.networkReceiver, new IntentFilter("com.netease.cc.network.state.change"));
    }

    @Override
    public void onStop(Intent intent,boolean isExit) {
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(this.networkReceiver);
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        // Type -2 shows the no-upload tip without reading the speed, but only when the view is
        // bound. Otherwise the method falls through to a normal refresh.
        if(type == -2){
            if(netSpeedView != null){
                netSpeedView.setText(ResourceHelper.getString(R.string.ccrlsdk_tip_live_not_upload_speed));
                return;
            }
        }
        refreshNetSpeed();
    }
}
