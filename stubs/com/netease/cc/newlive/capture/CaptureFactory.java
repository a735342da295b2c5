// Stand-in for the video push engine's capture device (MediaProjection screen capture and its GL renderer host).
package com.netease.cc.newlive.capture;

import android.view.SurfaceView;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.RenderRectMgr;

public class CaptureFactory {

    public static ICapture create(SurfaceView display, LiveItem liveItem, ICapture.CaptureCallback callback,
                                  RenderRectMgr rectMgr, InnerCCEngineListener listener) {
        return new ScreenCapture(liveItem, callback);
    }
}
