package meltefen;

import com.netease.cc.common.log.CLog;

/**
 * The reply to the start-live report of a screen live; it is only logged.
 */
public class LiveRequestCallback extends JsonResponseConverter {
    public final RoomOpenLiveController controller;

    public LiveRequestCallback(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(Object response, int code) {
        CLog.i("RoomOpenLiveController", "start live report-->" + response);
    }

    @Override
    public void onFailure(Exception e, int code) {
        CLog.w("RoomOpenLiveController", "start live report error", e);
    }
}
