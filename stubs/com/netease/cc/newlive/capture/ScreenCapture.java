// Stand-in for the video push engine's screen capture device: keeps the capture state, size and privacy picture; no frames are drawn.
package com.netease.cc.newlive.capture;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;

import com.netease.cc.newlive.LiveEventListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;

public class ScreenCapture implements ICapture {

    private final LiveItem liveItem;
    private final CaptureCallback callback;
    public boolean capturing;
    public boolean paused;
    public boolean privacy;
    public Bitmap privacyBitmap;
    public Rect cropRect;

    public ScreenCapture(LiveItem liveItem, CaptureCallback callback) {
        this.liveItem = liveItem;
        this.callback = callback;
    }

    @Override
    public void init() {
    }

    @Override
    public void prepare() {
    }

    /** A screen live needs the projection the player granted; without it the capture fails. */
    @Override
    public void start() {
        if (liveItem.liveConfig.getMediaProjection() == null) {
            callback.onCaptureFail(LiveEventListener.LIVE_ERROR_MEDIA_PROJECTION);
            return;
        }
        capturing = true;
    }

    @Override
    public void stop() {
        capturing = false;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onOrientationChanged() {
    }

    @Override
    public void setCropRect(Rect rect) {
        cropRect = rect;
    }

    @Override
    public int[] getCaptureSize() {
        return new int[]{liveItem.liveConfig.getVideoWidth(), liveItem.liveConfig.getVideoHeight()};
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 401) {
            privacy = (Boolean) msg.obj;
        } else if (msg.what == 402) {
            privacyBitmap = (Bitmap) msg.obj;
        } else if (msg.what == 403) {
            privacy = !(Boolean) msg.obj;
        }
    }

    @Override
    public void release() {
        capturing = false;
        privacyBitmap = null;
    }
}
