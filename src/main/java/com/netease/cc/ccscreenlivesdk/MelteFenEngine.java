/*
 * Exposes the live streaming controls while the engine itself runs on its own background thread.
 * The constructor starts a HandlerThread and creates a LiveEngine on its looper. Most public
 * methods only post a numbered message carrying their arguments, so the work happens later, in the
 * order the calls were made. A few queries, such as getStreamFps, getUploadSpeed and
 * isLiveStreaming, call LiveEngine directly on the caller's thread instead. After release the
 * handler reference is null, so every method becomes a no-op that returns its fallback value.
 */
package com.netease.cc.ccscreenlivesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.cc.ccscreenlivesdk.session.LiveEngine;

public class MelteFenEngine {

    /**
     * Background thread whose looper LiveEngine runs on; startWorker sets both fields together and
     * release clears them together.
     */
    private HandlerThread workerThread = null;
    private LiveEngine engineHandler = null;

    public MelteFenEngine(Context context, MelteFenConstants.LIVE_MODE liveMode) {
        // No GLSurfaceView is passed here, so LiveEngine receives null for it.
        startWorker(context, null, liveMode);
        Log.d("MelteFenEngine", "VERSION:1_1_2");
    }

    private void startWorker(Context context, GLSurfaceView glSurfaceView, MelteFenConstants.LIVE_MODE liveMode) {
        // The thread is started before getLooper is read so that a looper exists for LiveEngine.
        workerThread = new HandlerThread("MelteFenEngineThread");
        workerThread.start();
        engineHandler = new LiveEngine(context, workerThread.getLooper(), glSurfaceView);
        // The mode message is the first one queued, so it is handled before any message posted by
        // later calls.
        engineHandler.obtainMessage(101, liveMode).sendToTarget();
    }

    /**
     * 开始直播
     *
     * @param liveConfig   直播所需的参数
     */
    public void startLive(LiveConfig liveConfig) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(3004, liveConfig).sendToTarget();
        }
    }

    public void stopLive() {
        if(engineHandler != null) {
            // Drops any start request still waiting in the queue, so a startLive quickly followed
            // by stopLive does not begin streaming after the stop.
            engineHandler.removeMessages(3004);
            engineHandler.obtainMessage(3005).sendToTarget();
        }
    }

    /**设置直播时的横竖屏
     */
    public void setLiveOrientation(final int orientation) {
        if(engineHandler != null) {
            // The orientation travels in arg1; arg2 is 0 and the message object is null.
            engineHandler.obtainMessage(104, orientation, 0, null).sendToTarget();
        }
    }

    public void getStreamResolution(Rect bounds) {
        if (engineHandler != null) {
            engineHandler.fillBounds(bounds);
        }
    }

    public void setSettingInt(String key, int value) {
        if(engineHandler != null) {
            // The value goes in arg1 and the key string becomes the message object.
            engineHandler.obtainMessage(133, value, 0, key).sendToTarget();
        }
    }

    public int getStreamFps() {
        if (engineHandler != null) {
            return engineHandler.getFps();
        }
        return 0;
    }

    public int getStreamVbr() {
        if (engineHandler != null) {
            return engineHandler.getVbr();
        }
        return 0;
    }

    /**
     *
     * @param bm 要绘制的logo
     * @param disWidth 离屏幕边框的距离
     * @param disHeight 同上
     */
    public void setWaterMark(Bitmap bm,
                             int disWidth,
                             int disHeight,
                             short alignMode,
                             String imageType,
                             boolean clearBeforeDraw) {
        if (engineHandler != null) {
            // Packs the extra arguments in a fixed order: the bitmap, the align mode boxed as
            // Short, the image type and the clear flag boxed as Boolean. The receiving side must
            // read them by the same indexes, and the two distances travel in arg1 and arg2.
            Object[] objects = new Object[4];
            objects[0] = bm;
            objects[1] = alignMode;
            objects[2] = imageType;
            objects[3] = clearBeforeDraw;
            engineHandler.obtainMessage(121, disWidth, disHeight, objects).sendToTarget();
        }
    }

    public long getUploadSpeed() {
        if(engineHandler != null) {
            return engineHandler.getUploadSpeed();
        }
        // Returns -1 when there is no engine, unlike getUploadLatency, which falls back to 0.
        return -1;
    }

    public long getUploadLatency(){
        if (engineHandler != null){
            return engineHandler.getUploadLatency();
        }
        else{
            return 0;
        }

    }
    
    public void enableLog(boolean enable) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(106, enable).sendToTarget();
        }
    }

    public void setDevMode(boolean devMode) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(107, devMode).sendToTarget();
        }
    }

    public void setMLiveCCListener(LiveEventListener mMLiveCCListener) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(108, mMLiveCCListener).sendToTarget();
        }
    }

    public void setLiveTitle(String liveTitle) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(110, liveTitle).sendToTarget();
        }
    }

    public void setVideoBitRate(int vbr) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(112, vbr, 0, null).sendToTarget();
        }
    }

    public void setVideoFrameRate(int fps) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(111, fps, 0, null).sendToTarget();
        }
    }

    /**
     * 释放直播引擎
     */
    public void release() {
        if(engineHandler != null) {
            // The release message is queued before the thread stops, and nulling the handler makes
            // a second release call do nothing.
            engineHandler.obtainMessage(150).sendToTarget();
            engineHandler = null;

            // quitSafely, available from API 18, lets messages already due, including the release
            // message, run before the looper ends; older devices call quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
            workerThread = null;
        }
    }

    public boolean isLiveStreaming() {
        if(engineHandler != null) {
            return engineHandler.isLiveStreaming();
        }
        return false;
    }

    public void setDrawLogo(Bitmap bm,
                             int disWidth,
                             int disHeight,
                             short alignMode,
                             String imageType,
                             boolean clearBeforeDraw) {
        // Posts the same watermark message as setWaterMark, with identical arguments.
        setWaterMark(bm, disWidth, disHeight, alignMode, imageType, clearBeforeDraw);
    }

    public void muteAudio(boolean mute) {
        if(engineHandler != null) {
            engineHandler.obtainMessage(113, mute).sendToTarget();
        }
    }

    /**
     * Returns 0 in every case, whether or not a restart message was posted.
     */
    public int restart() {
        if (engineHandler != null) {
            engineHandler.obtainMessage(119).sendToTarget();
        }
        return 0;
    }

    public void enableCaptureScreen(boolean capture) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(132, capture).sendToTarget();
        }
    }

    public void enablePrivacyMode(boolean privacyEnabled) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(124, privacyEnabled).sendToTarget();
        }
    }

    public void setPrivacyBitmap(Bitmap bitmap) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(125, bitmap).sendToTarget();
        }
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(127, mediaProjection).sendToTarget();
        }
    }

    public void setVideoSize(int width, int height) {
        if (engineHandler != null) {
            // Width travels in arg1 and height in arg2.
            engineHandler.obtainMessage(123, width, height, null).sendToTarget();
        }
    }

    public void prepareScreenRecorder(int width, int height, int dpi, MediaProjection mediaProjection) {
        if (engineHandler != null) {
            // Packs width, height and dpi as boxed Integers, then the projection; the handler side
            // reads them by index in this order.
            Object[] objects = new Object[4];
            objects[0] = width;
            objects[1] = height;
            objects[2] = dpi;
            objects[3] = mediaProjection;
            engineHandler.obtainMessage(122, objects).sendToTarget();
        }
    }

}
