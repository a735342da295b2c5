package meltefen;

import com.netease.cc.common.log.CLog;

import org.json.JSONObject;

/**
 * Logs the room's state as the server reports it once the live has started.
 */
public class LiveStateSubscriber extends QuietDisposableObserver<JSONObject> {
    public final RoomOpenLiveController controller;

    public LiveStateSubscriber(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void onNext(JSONObject roomInfo) {
        CLog.i("RoomOpenLiveController", "room state-->" + roomInfo + " living:" + controller.isLiving());
    }
}
