/*
 * A MediaProjection callback that, when the screen projection stops, runs the parent's onStop,
 * logs the stop and tells the RoomOpenLiveController to show its live error.
 */
package meltefen;

import android.media.projection.MediaProjection;

import com.netease.cc.common.log.CLog;

public class ProjectionStopCallback extends MediaProjection.Callback {
    public final RoomOpenLiveController controller;

    public ProjectionStopCallback(RoomOpenLiveController roomOpenLiveController) {
        this.controller = roomOpenLiveController;
    }

    @Override // android.media.projection.MediaProjection.Callback
    public void onStop() {
        super.onStop();
        CLog.i("RoomOpenLiveController", "mediaProjectionCallback-->失效");
        this.controller.showLiveError();
    }
}
