/*
 * Chooses the task class from the engine's URL type: CC gets a LiveStreamTask that creates its
 * task through the native link, and PUSHURL gets a PushUrlLiveTask. Any other type returns null,
 * so callers must check the result.
 */
package com.netease.cc.newlive.stream;

import com.netease.cc.newlive.MelteFenConstants;
import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;

public class LiveTaskFactory {
    public static LiveStreamTask create(LiveItem liveItem, ICapture capture, NativeVLink vLink,
                                              LiveStreamTask.LiveTaskListener listener) {
        if (liveItem.engineConfig.getUrlType() == MelteFenConstants.URL_TYPE.CC) {
            return new LiveStreamTask(liveItem, capture, vLink, listener);
        } else if (liveItem.engineConfig.getUrlType() == MelteFenConstants.URL_TYPE.PUSHURL) {
            return new PushUrlLiveTask(liveItem, capture, vLink, listener);

        }

        return null;
    }
}
