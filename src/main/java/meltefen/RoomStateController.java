/*
 * A controller node that keeps the room connection in step with login state. It is registered on
 * the event bus between the intent-taking onStart and onStop, and the no-argument onStart
 * subscribes five TCP broadcast handlers. Login, login-failure and logout events either start the
 * open-live interceptor chain, leave the room, or drive the UI of whichever controller matches
 * LiveInfoManager's paused flag. That controller is found by name with findNode, and a missing
 * node makes the call a no-op.
 */
package meltefen;

import android.content.Intent;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomStateController extends ConfigChainNode {
    private static final String TAG = "RoomStateController";

    public static int defaultState = 1;

    /** How many more times a failed re-entry into the room is tried again; one after a success. */
    public static int retryEnterRoomAndRestartLiveTime = 1;
    
    @Override
    public void onStart(Intent intent, RecordLiveParam recordLiveParam) {
        ResourceHelper.registerEvents(this);
    }
    
    @Override
    public void onStop(Intent intent, boolean finishing) {
        ResourceHelper.unregisterEvents(this);
    }

    @Override
    public void onStart() {
        // Each handler receives this controller, so broadcasts can call back into its UI helpers.
        TcpHelper.getInstance().recvBroadcast(TAG, (short) 6144, (short) 30, true, new TcpBroadcast6144x30Handler(this));
        TcpHelper.getInstance().recvBroadcast(TAG, (short) 512, (short) 24, true, new OtherLiveListener(this));
        TcpHelper.getInstance().recvBroadcast(TAG, (short) -24562, (short) 2, true, new TcpBroadcastNeg24562x2Handler(this));
        TcpHelper.getInstance().recvBroadcast(TAG, (short) 6144, (short) 31, true, new TcpBroadcast6144x31Handler(this));
        TcpHelper.getInstance().recvBroadcast(TAG, (short) 6144, (short) 16, true, new TcpBroadcast6144x16Handler(this));
    }

    @Override
    public void onStop() {
        // Stopping always sends a leave-room request.
        leaveRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BundleParams loginEvent) {
        CLog.i(TAG, "login...", true);
        // A login while not live starts the chain; a login while already live leaves the room
        // instead.
        if (!LiveInfoManager.getInstance().isLive) {
            startOpenLiveChain();
        } else {
            leaveRoom();
        }
    }

    public final void startOpenLiveChain() {
        LiveStartChain openLiveChain = new LiveStartChain();
        RetryEnterRoomCallback retryCallback = new RetryEnterRoomCallback(this);
        // The static start state is reset before a new chain is built, so a run never sees the
        // previous run's state.
        LiveStartChain.startState = 0;
        openLiveChain.resetInterceptorList();
        // Interceptors run in the order added. VoiceMicInterceptor is inserted only when paused,
        // and RealStartLiveInterceptor is always last.
        openLiveChain.interceptors.add(new NetworkCheckInterceptor());
        openLiveChain.interceptors.add(new LoginCheckInterceptor());
        openLiveChain.interceptors.add(new EnterRoomInterceptor());
        openLiveChain.interceptors.add(new LivingCheckInterceptor());
        openLiveChain.interceptors.add(new RoomStatusInterceptor());
        openLiveChain.interceptors.add(new FastMicQueueInterceptor());
        if (LiveInfoManager.getInstance().paused) {
            openLiveChain.interceptors.add(new VoiceMicInterceptor());
        }
        openLiveChain.interceptors.add(new RealStartLiveInterceptor());
        OpenLiveInterceptorChain openLiveChainNew = new OpenLiveInterceptorChain(openLiveChain.interceptors);
        // The retry callback is started and attached before onCancel is called on the chain, so it
        // is in place for every result the chain reports.
        retryCallback.onStart();
        openLiveChainNew.setCallback(retryCallback);
        openLiveChainNew.onCancel();
    }

    public final void leaveRoom() {
        CLog.i(TAG, StringUtils2.newBuilder("leaveRoom-->roomId:").append(LiveInfoManager.getInstance().lastFansNum).toString());
        JsonData jsonData = new JsonData();
        try {
            // lastFansNum is sent as roomId. If building the JSON throws, the error is logged and
            // no request is sent.
            jsonData.mJsonData.put("roomId", LiveInfoManager.getInstance().lastFansNum);
        } catch (Exception e) {
            CLog.w(TAG, "leaveRoom error", e, new Object[0]);
            return;
        }
        // The response handler only logs the reply, so nothing here waits on or reacts to a
        // successful leave.
        TcpHelper.getInstance().send(TAG, (short) 512, (short) 2, jsonData, true, true, new LeaveRoomResponseHandler(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BundleLoginEvent event) {
        CLog.i(TAG, StringUtils2.newBuilder("logfail...result = ").append(event.getInt("loginCode")).toString(), true);

        // The live UI is reset unless the code is 4100 and LoginManager still allows a retry. For
        // example, code 4100 with retries left skips the reset, while code 4100 with no retries,
        // or any other code, resets.
        if (event.getInt("loginCode") != 4100 || !LoginManager.getInstance().canRetryLogin()) {
            resetLiveUi();
        }
        // This step runs for every login failure, including the retryable case above.
        if (LiveInfoManager.getInstance().paused) {
            VoiceLiveController voiceController = (VoiceLiveController) findNode("roomcontrollers.StartVoiceLiveController");
            if (voiceController != null) {
                voiceController.finishLive();
            }
        } else {
            RoomOpenLiveController roomController = (RoomOpenLiveController) findNode("roomcontrollers.RoomOpenLiveController");
            if (roomController != null) {
                roomController.pauseOnBackground();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DefaultBundleParams event) {
        CLog.i(TAG, "logout...", true);
        // A logout always resets the UI, then pauses the room controller if one exists, whatever
        // the paused flag says.
        resetLiveUi();

        RoomOpenLiveController roomController = (RoomOpenLiveController) findNode("roomcontrollers.RoomOpenLiveController");
        if (roomController != null) {
            roomController.pauseOnBackground();
        }
    }   

    /**
     * Shows a live error on the voice controller when paused, otherwise on the room controller.
     */
    public final void resetLiveUi() {
        if (LiveInfoManager.getInstance().paused) {
            VoiceLiveController voiceController = (VoiceLiveController) findNode("roomcontrollers.StartVoiceLiveController");
            if (voiceController != null) {
                voiceController.onLiveError();
            }
        } else {
            RoomOpenLiveController roomController = (RoomOpenLiveController) findNode("roomcontrollers.RoomOpenLiveController");
            if (roomController != null) {
                roomController.showLiveError();
            }
        }
    }

    /**
     * When paused the voice live restarts, otherwise the room controller restarts its engine with
     * true.
     */
    public final void pauseLiveUi() {
        if (LiveInfoManager.getInstance().paused) {
            VoiceLiveController voiceController = (VoiceLiveController) findNode("roomcontrollers.StartVoiceLiveController");
            if (voiceController != null) {
                voiceController.restartLive();
            }
        } else {
            RoomOpenLiveController roomController = (RoomOpenLiveController) findNode("roomcontrollers.RoomOpenLiveController");
            if (roomController != null) {
                roomController.restartEngine(true);
            }
        }
    }

    /**
     * Finishes live on whichever controller matches the paused flag.
     */
    public final void stopLiveUi() {
        if (LiveInfoManager.getInstance().paused) {
            VoiceLiveController voiceController = (VoiceLiveController) findNode("roomcontrollers.StartVoiceLiveController");
            if (voiceController != null) {
                voiceController.finishLive();
            }
        } else {
            RoomOpenLiveController roomController = (RoomOpenLiveController) findNode("roomcontrollers.RoomOpenLiveController");
            if (roomController != null) {
                roomController.finishLive();
            }
        }
    }
}
