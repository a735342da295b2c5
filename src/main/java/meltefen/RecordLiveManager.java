/*
 * prepare fills the controller map by name for the live type, and register wires each node to the
 * host. onBind subscribes to EventBus and starts every node with the service's intent and
 * parameters. A chain success event then starts the controllers' live work, or for a voice chain
 * tells each node, while view, network and chat-list changes fan out to every node. onUnbind
 * stops, detaches and clears the nodes, so the next prepare registers a fresh set.
 */
package meltefen;

import android.content.Intent;
import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The live room of the record service: it registers the controllers of the live type (1 screen
 * live, 2 voice live) and hands each of them the service's and the floating window's events.
 */
public class RecordLiveManager extends ControllerManager<ConfigChainNode> {
    private static final String TAG = "RecordLiveManager";

    /**
     * Read by prepare, so setLiveType must be called before it. Any value other than 2 gets the
     * screen-live controllers.
     */
    public int liveType;
    /**
     * Only stored, by onOrientationChanged.
     */
    public boolean landscape;

    public RecordLiveManager(RecordServiceListener host) {
        super(host);
    }

    @Override
    public boolean register(String name, ConfigChainNode node) {
        // The host is set as the node's view and listener before super.register stores the node.
        node.controlView = host;
        node.controllerListener = host;
        return super.register(name, node);
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    /** Registers the controllers of the live type, once. */
    public void prepare() {
        // A non-empty map means controllers are already in place. A second prepare keeps the first
        // set, even if liveType changed in between.
        if (!controllers.isEmpty()) {
            return;
        }
        register("roomcontrollers.RoomStateController", new RoomStateController());
        register("roomcontrollers.RoomNetworkController", new RoomNetworkController());
        if (liveType == 2) {
            register("roomcontrollers.StartVoiceLiveController", new VoiceLiveController());
        } else {
            register("roomcontrollers.RoomShareController", new RoomShareController());
            register("roomcontrollers.RoomOpenLiveController", new RoomOpenLiveController());
            register("roomcontrollers.LiveRoomChatController", new LiveRoomChatController());
            register("roomcontrollers.FloatWindowController", new FloatWindowController());
        }
    }

    public void onBind(Intent intent, RecordLiveParam param) {
        CLog.i(TAG, "onBind liveType:" + liveType + " controllers:" + controllers.keySet());
        // The check keeps a repeated bind from registering twice, which EventBus refuses with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        for (ConfigChainNode node : controllers.values()) {
            node.onStart(intent, param);
        }
    }

    public void onUnbind(Intent intent, boolean isExit) {
        CLog.i(TAG, "onUnbind");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        for (ConfigChainNode node : controllers.values()) {
            node.onStop(intent, isExit);
            node.onDetach();
        }
        controllers.clear();
    }

    /** The open-live chain has passed: every controller starts its live work. */
    public void resumeAll() {
        startControllers();
    }

    /**
     * Delivered on the main thread. Event ids other than the two chain successes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        if (event.id == LiveChainEvent.LIVE_CHAIN_SUCCESS) {
            resumeAll();
        } else if (event.id == LiveChainEvent.VOICE_LIVE_CHAIN_SUCCESS) {
            for (ConfigChainNode node : controllers.values()) {
                node.onVoiceLiveChainSuccess();
            }
        }
    }

    public void onAttached(View view) {
        for (ConfigChainNode node : controllers.values()) {
            node.bindView(view);
        }
    }

    public void onDetached(View view) {
        for (ConfigChainNode node : controllers.values()) {
            node.unbindViews(view);
        }
    }

    public void notifyNetworkTypeChanged(int type) {
        for (ConfigChainNode node : controllers.values()) {
            node.onNetworkTypeChanged(type);
        }
    }

    public void notifyChatListState(boolean open) {
        for (ConfigChainNode node : controllers.values()) {
            node.onChatListToggled(open);
        }
    }

    public void onOrientationChanged(boolean landscape) {
        this.landscape = landscape;
    }

    /** The live is over: the controllers stop and the record service is let go. */
    public void onLiveFinished() {
        // Controllers are stopped before the service is unbound. They stay in the map, since only
        // onUnbind clears it.
        stopControllers();
        CCRecordLiveService.unbindRecordService();
    }

    /**
     * Removing the app's task ends the live the same way as a normal finish.
     */
    public void onTaskRemoved(Intent rootIntent) {
        CLog.i(TAG, "onTaskRemoved");
        onLiveFinished();
    }

    /**
     * Only logged; no controller is told.
     */
    public void onTrimMemory(int level) {
        CLog.i(TAG, "onTrimMemory level:" + level);
    }
}
