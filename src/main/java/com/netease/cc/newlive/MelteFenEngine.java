/*
 * Wraps a LiveEngine given its own HandlerThread and turns most public calls into numbered
 * messages sent to it, queued in the order the calls were made. Construction starts the thread and
 * queues message 101, carrying either the capture mode, URL type and tinker context or the whole
 * EngineConfig, ahead of anything else. A few getters instead read LiveEngine directly on the
 * caller's thread. release queues message 150 and drops the handler, after which guarded methods
 * do nothing and methods without a null check need an engine that has not been released.
 */
package com.netease.cc.newlive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.netease.cc.newlive.ccliveengine.LiveEngine;
import com.netease.cc.newlive.utils.AppConfig2;
import com.netease.cc.newlive.utils.MelteFenUtils;
import com.netease.cc.newlive.utils.HandDetectSupport;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.UtilMgr;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CC视频直播核心类。
 * 该类是CC视频直播工具库的核心实现类，该类负责包装底层API调用，并提供更方便快捷的使用接口，
 * 对上层应用隐藏了内部的实现细节。<br/>
 * <p/>
 * MelteFenEngine使用简单，只需要执行以下操作即可实现视频推流功能：
 * 1. 调用{@link #MelteFenEngine}<br/>
 * 2. 调用{@link #startLive}开始直播<br/>
 * 3. 调用{@link #stopLive}停止直播<br/>
 * <p/>
 * 同时，提供了直播过程中所需要的相关设置接口，比如摄像头参数设置、美颜设置等。
 */

public class MelteFenEngine {
    public final static int CCV_VIDEO_QUALITY_NORMAL = 2;
    public final static int CCV_VIDEO_QUALITY_LOW = 1;
    public final static int CCV_VIDEO_QUALITY_HIGH = 3;
    public final static int CCV_VIDEO_QUALITY_SUPER_HIGH = 4;

    //<editor-fold desc="Live type">

    /**
     * 娱乐直播
     */
    public final static String CCV_LIVE_TYPE_ENTERTAIN = "miccard";
    /**
     * 手游直播
     */
    public final static String CCV_LIVE_TYPE_MOBILE = "mobile";
    /**
     * 其他游戏直播
     */
    public final static String CCV_LIVE_TYPE_GAME = "game";

    //</editor-fold>

    //<editor-fold desc="Channel id">

    public final static int CHANNEL_TYPE_MLIVE = 8;

    public final static int CHANNEL_TYPE_RECREATION = 3;

    public final static int CHANNEL_TYPE_GAME = 9;

    //</editor-fold>

    //<editor-fold desc="MLive type">

    public static final int MLIVE_TYPE_GAME = 0xFDE9;

    public static final int MLIVE_TYPE_RECREATION = 0xFDEA;

    //</editor-fold>

    private HandlerThread thread = null;
    /**
     * Set by initEngine and cleared by release; each message goes through it, and it is the field
     * the guarded methods test for null.
     */
    private LiveEngine engineHandler = null;

    /**
     * 利用系统组件GLSurfaceView作为源的直播构造函数。<br/>
     * 该构造函数通过传入一张GLSurfaceView控件，实例化一个直播引擎实例，用于推流直播。
     *
     * @param context     Android Context对象
     * @param glview      传入一个GLSurfaceView作为画面捕获的源
     * @param captureMode 捕获模式，如{@link MelteFenConstants.CAPTURE_MODE#CAMERA_LIVE}为摄像头直播
     * @param urlType     推流地址模式
     */
    public MelteFenEngine(Context context, GLSurfaceView glview, MelteFenConstants.CAPTURE_MODE captureMode,
                        MelteFenConstants.URL_TYPE urlType) {
        // Goes through the SurfaceView overload of initEngine, since GLSurfaceView extends
        // SurfaceView, with no tinker context.
        initEngine(context, glview, captureMode, urlType, null);
    }

    public MelteFenEngine(Context context, GLSurfaceView view, MelteFenConstants.CAPTURE_MODE mode,
                        MelteFenConstants.URL_TYPE type, Object tinkerContext) {
        initEngine(context, view, mode, type, tinkerContext);
    }

    public MelteFenEngine(Context context, SurfaceView view, MelteFenConstants.CAPTURE_MODE mode,
                        MelteFenConstants.URL_TYPE type, Object tinkerContext) {
        initEngine(context, view, mode, type, tinkerContext);
    }

    /**
     * {@link #MelteFenEngine(Context, GLSurfaceView, MelteFenConstants.CAPTURE_MODE, MelteFenConstants.URL_TYPE)} 的无预览视图版本。
     *
     * @param context     Android Context
     * @param captureMode 捕获模式
     * @param urlType     推流地址模式
     */
    public MelteFenEngine(Context context, MelteFenConstants.CAPTURE_MODE captureMode, MelteFenConstants.URL_TYPE urlType) {
        // LiveEngine is built with a null view here.
        initEngine(context, null, captureMode, urlType, null);
    }

    public MelteFenEngine(Context context, EngineConfig config) {
        // config must not be null: initEngine reads its view before anything is queued.
        initEngine(context, config);
    }

    private void initEngine(Context context, SurfaceView view, MelteFenConstants.CAPTURE_MODE captureMode,
                            MelteFenConstants.URL_TYPE urlType, Object tinkerContext) {
        // Started before LiveEngine is constructed with it, because a HandlerThread has no looper
        // until start is called.
        thread = new HandlerThread("MelteFenEngineThread");
        thread.start();
        engineHandler = new LiveEngine(context, this.thread, view);
        // Message 101 is the first one posted, so it is handled before any command sent later; its
        // payload here is an Object[] of capture mode, URL type and tinker context, while the
        // EngineConfig overload sends the config object itself.
        engineHandler.obtainMessage(
                101,
                new Object[]{captureMode, urlType, tinkerContext}
        ).sendToTarget();
    }

    private void initEngine(Context context, EngineConfig config) {
        thread = new HandlerThread("MelteFenEngineThread");
        thread.start();
        engineHandler = new LiveEngine(context, this.thread, config.getView());
        // Only the view is taken out here; every other setting travels inside the config object
        // with message 101.
        engineHandler.obtainMessage(101, config).sendToTarget();
    }

    public void startLive(LiveConfig liveConfig) {
        // Logs the engine's identity hash, or null, before the check, so a request made after
        // release still leaves a log line.
        LogUtil.LOGF("MelteFenEngine", "req start live, engine(" + (engineHandler != null ? engineHandler.hashCode() : "null") + ")");
        if (engineHandler != null) {
            // Only queues message 104 and returns; the start itself happens when that message is
            // handled.
            engineHandler.obtainMessage(104, liveConfig).sendToTarget();
        }
    }

    public void stopLive() {
        LogUtil.LOGF("MelteFenEngine", "req stopStream, engine(" + (engineHandler != null ? engineHandler.hashCode() : "null") + ")");
        if (engineHandler != null) {
            // Removes a start request still waiting in the queue, so it is not handled after this
            // stop; a start already taken off the queue is not affected.
            engineHandler.removeMessages(104);
            engineHandler.obtainMessage(105).sendToTarget();
        }
    }

    public boolean restart() {
        if (engineHandler != null) {
            engineHandler
                    .obtainMessage(112)
                    .sendToTarget();
        }
        return true;
    }

    /**
     * Only queues 102 (onPause queues 103); neither waits for the engine to act.
     */
    public void onResume() {
        if (engineHandler != null) {
            engineHandler
                    .obtainMessage(102)
                    .sendToTarget();
        }
    }

    public void onPause() {
        if (engineHandler != null) {
            engineHandler
                    .obtainMessage(103)
                    .sendToTarget();
        }
    }

    /**
     * orientation travels in arg1; arg2 and obj are unused.
     */
    public void setLiveOrientation(int orientation) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(
                    106,
                    orientation, 0, null
            ).sendToTarget();
        }
    }

    /**
     * This and the other three deprecated setters below do nothing, so video size, quality, frame
     * rate and bit rate cannot be set through them.
     */
    @Deprecated
    public void setVideoSize(int width, int height) {
        //空实现
    }

    @Deprecated
    public void setVideoQuality(int videoQuality) {
        //空实现
    }

    @Deprecated
    public void setVideoFrameRate(int fps) {
        //空实现
    }

    @Deprecated
    public void setVideoBitRate(int bitRate) {
        //空实现
    }

    /**
     * Hands rect to LiveEngine.setCropRect directly on the caller's thread instead of through the
     * queue, so it is not ordered with queued commands.
     */
    public void getPreviewImageSize(Rect rect) {
        if (engineHandler != null) {
            engineHandler.setCropRect(rect);
        }
    }

    @Deprecated
    public void queryPresetParams() {//空实现
    }

    public boolean enableFlashLight(boolean e) {
        if (engineHandler != null) {
            this.engineHandler
                    .obtainMessage(201, e)
                    .sendToTarget();
        }
        return false;
    }

    public void setCameraFacing(int facing) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(
                    202, facing, 0, null
            ).sendToTarget();
        }
    }

    public void savePicture(File picFile, Bitmap texture, short needRotate,
                            SavePictureTask.OnPictureSaveListener l) {
        if (engineHandler != null) {
            // needRotate is boxed as a Short inside the Object[], which holds file, bitmap,
            // rotation and listener in that order.
            engineHandler.obtainMessage(
                    128,
                    new Object[]{picFile, texture, needRotate, l}
            ).sendToTarget();
        }
    }


    public void setZoomInScale(float scale) {
        if (engineHandler != null) {
            // A float cannot go in arg1 or arg2, so scale is boxed into obj.
            engineHandler.obtainMessage(
                    206,
                    0, 0, scale
            ).sendToTarget();
        }
    }

    public void autoFocus() {
        if (engineHandler != null) {
            engineHandler.obtainMessage(
                    203
            ).sendToTarget();
        }
    }

    /**
     * 设置指定美颜特效参数量
     *
     * @param beautyType 美颜类型
     * @param param      对应美颜参数量
     */
    public void setBeautyParam(int beautyType, float param) {
        if (engineHandler != null) {
            // beautyType goes in arg1 and the float param, boxed, in obj.
            engineHandler.obtainMessage(204, beautyType, 0, param).sendToTarget();
        }
    }

    public void setBeautyPrams(float[] prams) {
        if (engineHandler != null) {
            // The caller's array itself is sent, not a copy, so it should not be changed after
            // this call.
            engineHandler.obtainMessage(205, prams).sendToTarget();
        }
    }

    public float[] getDefaultBeautyParams() {
        // A fresh array on each call, so callers can edit it; eight values, the last three zero.
        return new float[]{0.4f, 0.5f, 0.15f, 0.21f, 0.5f, 0.0f, 0.0f, 0.0f};
    }

    /**
     * 直播画面设置为默认美颜参数
     */
    public void setDefaultBeautyParams() {
        // Goes through setBeautyPrams, so like other guarded calls it does nothing after release.
        setBeautyPrams(getDefaultBeautyParams());
    }

    public void getStreamResolution(Rect info) {
        // Filled directly on the caller's thread and needs engineHandler, so it must not be called
        // after release.
        engineHandler.getVideoRect(info);
    }

    public int getStreamFps() {
        return engineHandler != null ? engineHandler.getOffsetX() : 0;
    }

    public int getStreamVbr() {
        return engineHandler != null ? engineHandler.getOffsetY() : 0;
    }

    public void switchCameraPreview(boolean isFrontCamera) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(207,
                    isFrontCamera).sendToTarget();
        }
    }

    public boolean canFaceDetect() {
        return true;
    }

    public void enableMergeCover(boolean b, short mType) {
        if (engineHandler != null) {
            // mType is widened from short into arg1 and the flag is boxed into obj.
            engineHandler.obtainMessage(702, mType, 0, b).sendToTarget();
        }
    }

    public void onPlayerCaptureCompleted(Bitmap result) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(703, result).sendToTarget();
        }
    }

    public void restartUpdateCoverInterval() {
        if (engineHandler != null) {
            engineHandler.obtainMessage(704).sendToTarget();
        }
    }

    public void enableUploadCover(boolean b) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(701, b).sendToTarget();
        }
    }

    public void reqUpdateLiveCover() {
        if (engineHandler != null) {
            engineHandler.obtainMessage(705).sendToTarget();
        }
    }

    public void setAutoFocusCallback(MLiveCCAutoFocusCallback callback) {
        // Does not store the callback; it only logs an error pointing to the listener event.
        LogUtil.LOGE("api deprecated, please listener MLiveCCListener - LIVE_EVENT_AUTO_FOCUS_CALLBACK");
    }

    public void setDrawLogo(Bitmap bitmap, int x, int y, int alpha) {
        if (engineHandler != null) {
            // x and y take both int slots, so the bitmap and alpha share obj as an Object[].
            engineHandler.obtainMessage(122, x, y,
                    new Object[]{bitmap, alpha}).sendToTarget();
        }
    }

    public void setWaterMark(Bitmap bitmap, int position, int dpix, int dpiy) {
        if (engineHandler != null) {
            // position and dpix fill arg1 and arg2, leaving dpiy to be packed with the bitmap in
            // obj.
            engineHandler.obtainMessage(121, position, dpix,
                    new Object[]{bitmap, dpiy}).sendToTarget();
        }
    }

    public void resetGameType(int s) {
        if (engineHandler != null) {
            // s goes in arg1; obj carries a boxed 0.
            engineHandler.obtainMessage(147, s, 0,
                    0).sendToTarget();
        }
    }

    public int getUploadSpeed() {
        // Read directly from LiveEngine; -1 rather than 0 when there is no engine.
        return engineHandler != null ? engineHandler.getBytesSent() : -1;
    }

    public int getUploadLatency() {
        return engineHandler != null ? engineHandler.getFrameCount() : 0;
    }

    /**
     * 是否在控制台输出引擎运行log
     *
     * @param enable true调试信息输出到控制台
     */
    public void enableLog(boolean enable) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(107, enable).sendToTarget();
        }
    }

    public void setDevMode(boolean enable) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(108, enable).sendToTarget();
        }
    }

    public void setMLiveCCListener(LiveEventListener l) {
        if (engineHandler != null) {
            // Queued after the constructor's message 101, so the listener is set only after
            // initialisation has been handled.
            engineHandler.obtainMessage(109, l).sendToTarget();
        }
    }

    public void setPublishStateListener(MLiveCCPublishStreamStateListener l) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(110, l).sendToTarget();
        }
    }

    public int[] getGLSurfaceSize() {
        return engineHandler.getCaptureSize();
    }

    public void setLiveTitle(String title) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(111, title).sendToTarget();
        }
    }

    public boolean isLiveStreaming() {
        // false once released, without touching the engine.
        return engineHandler != null && engineHandler.isStreaming();
    }

    public void muteAudio(boolean requireMute) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(302,
                    requireMute).sendToTarget();
        }
    }

    public void uploadTest(int iSeconds) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(114, iSeconds,
                    0, null).sendToTarget();
        }
    }

    public int[] getVbrList() {
        // Built fresh on each call in ascending order; the engine is not consulted.
        return new int[]{200, 400, 600, 800, 1000, 1200, 1500, 2000};
    }

    public int[] getFpsList() {
        return new int[]{15, 18, 20, 24};
    }

    public int[] getGameLiveVbrList() {
        // Ordered from highest to lowest, unlike getVbrList.
        return new int[]{3000, 2500, 2000, 1500, 1200, 1000};
    }

    public void setFrontUploadMirror(boolean set) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(
                    209, set
            ).sendToTarget();
        }
    }

    //<editor-fold desc="user info update method">

    public void setUserInfo(int ccid, int uid, int eid, int context, String sid, int liveid,
                            int channelid, int lcid, int gametype, int record, String livetype,
                            String title, String devicename) {
        if (engineHandler != null) {
            // Built only when an engine exists, so after release the JSON is never assembled.
            JSONObject info = new JSONObject();
            try {
                info.put("ccid", ccid);
                info.put("uid", uid);
                info.put("eid", eid);
                info.put("context", context);
                // In org.json, putting a null String value removes the key, so a null sid,
                // livetype, title or devicename is left out.
                info.put("sid", sid);
                // liveid is stored under roomid and lcid under transformerid; the other keys match
                // their parameter names.
                info.put("roomid", liveid);
                info.put("channelid", channelid);
                info.put("transformerid", lcid);
                info.put("gametype", gametype);
                info.put("record", record);
                info.put("livetype", livetype);
                info.put("title", title);
                info.put("devicename", devicename);
                setUserInfo(info);
            } catch (JSONException ex) {
                // On a JSONException only a stack trace is printed, and nothing is sent.
                ex.printStackTrace();
            }
        }
    }

    public void setUserInfo(JSONObject args) {
        if (engineHandler != null) {
            // The JSONObject itself is passed, not a copy, so the caller should not change it
            // afterwards.
            engineHandler.obtainMessage(129, args).sendToTarget();
        }
    }

    //</editor-fold>

    public void accessVideoLink() {
        if (engineHandler != null) {
            engineHandler.obtainMessage(117).sendToTarget();
        }
    }

    public void exitVideoLink() {
        // Logged before the null check, so it is written even after release.
        LogUtil.LOGF("MelteFenEngine", "exit video link");
        if (engineHandler != null) {
            engineHandler.obtainMessage(118).sendToTarget();
        }
    }

    public void setAudioConnectMicMode(boolean isConMic) {
        // This method, and the mic, detection, multi-live, sticker and audio methods below, call
        // engineHandler without a null check, so they need an engine that has not been released.
        engineHandler.obtainMessage(308, 0, 0, isConMic).sendToTarget();
    }

    public void setConMic(long micid, String url) {
        // micid is boxed as a Long next to url in the Object[].
        engineHandler.obtainMessage(142, 0, 0,
                new Object[]{Long.valueOf(micid), url}).sendToTarget();
    }

    public void enableCaptureScreen(boolean b) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(403, b).sendToTarget();
        }
    }

    public void enablePrivacyMode(boolean b) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(401, b).sendToTarget();
        }
    }

    public void setPrivacyBitmap(Bitmap bmp) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(402, bmp).sendToTarget();
        }
    }

    public String startRtmpBridge() {
        if (engineHandler != null) {
            engineHandler.obtainMessage(501).sendToTarget();
        }
        // The push URL is computed from MelteFenUtils on the caller's thread right after 501 is
        // queued, so it can be returned before the bridge message is handled; this line needs an
        // engine that has not been released.
        return MelteFenUtils.getRtmpBridgePushurl(engineHandler.getContext());
    }

    public void stopRtmpBridge() {
        if (engineHandler != null) {
            engineHandler.obtainMessage(502).sendToTarget();
        }
    }

    public void addRenderRect(RenderRect rect) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(210, rect).sendToTarget();
        }
    }

    public void removeRenderRect(RenderRect rect) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(211, rect).sendToTarget();
        }
    }

    public void updateRenderRect(RenderRect rect, int index) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(212, index, 0, rect).sendToTarget();
        }
    }

    public void sendUserFrame(String frame) {
        if (engineHandler != null) {
            engineHandler.obtainMessage(304,
                    0, 0, frame).sendToTarget();
        }
    }

    public void enableFaceDetect(boolean b) {
        engineHandler.obtainMessage(208, Boolean.valueOf(b)).sendToTarget();
    }

    public void enableHandDetect(boolean b) {
        engineHandler.obtainMessage(213, Boolean.valueOf(b)).sendToTarget();
    }

    public void setMultiLiveFlag(int flag) {
        engineHandler.obtainMessage(141, flag, 0, null).sendToTarget();
    }

    public static boolean canSupportHandDetectWell(String model) {
        // Static, so it needs no engine instance, only the device model string.
        return HandDetectSupport.isSupported(model);
    }

    public static void setLiveUtils(LiveUtils utils) {
        // Static, so it can be called before any engine exists; the utilities go to UtilMgr rather
        // than to an instance.
        UtilMgr.setLiveUtils(utils);
    }

    /**
     * 添加贴纸素材
     *
     * @param manifest 素材描述
     * @param path     素材路径
     */
    public void addStickerSource(String manifest, String path) {
        // manifest and path travel as a two-element String[] in obj; the other sticker and
        // animation calls below use the same layout.
        engineHandler.obtainMessage(143, 0, 0, new String[]{manifest, path}).sendToTarget();
    }

    public void addAniSource(String manifest, String path) {
        engineHandler.obtainMessage(144, 0, 0, new String[]{manifest, path}).sendToTarget();
    }

    public void stopSticker(String manifest, String path) {
        engineHandler.obtainMessage(145, 0, 0, new String[]{manifest, path}).sendToTarget();
    }

    public void stopAni(String manifest, String path) {
        engineHandler.obtainMessage(146, 0, 0, new String[]{manifest, path}).sendToTarget();
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        // Version name of this library's build, not of the host app.
        return BuildConfig.VERSION_NAME;
    }

    public void setGcMode(boolean enable, int mode) {
        // mode in arg1 and enable boxed in obj; setNsMode uses the same layout with message 306.
        engineHandler.obtainMessage(305, mode, 0, enable).sendToTarget();
    }

    public void addUserData(int type, String data) {
        engineHandler.obtainMessage(303, type, 0, data).sendToTarget();
    }

    public void setNsMode(boolean enable, int mode) {
        engineHandler.obtainMessage(306, mode, 0, enable).sendToTarget();
    }

    public void setEchoCancelEnable(boolean enable) {
        engineHandler.obtainMessage(309, 0, 0, enable).sendToTarget();
    }

    public void enableBackgroundMusic(boolean enable) {
        engineHandler.obtainMessage(307, 0, 0, enable).sendToTarget();
    }

    /**
     * 释放引擎资源，在退出直播时调用
     */
    public void release() {
        // Start time for the closing log, which measures only the queuing of message 150, not the
        // teardown it leads to.
        final long time = System.currentTimeMillis();
        LogUtil.LOGF("MelteFenEngine", "release start");
        try {
            if (engineHandler != null) {
                // 150 is queued behind any pending commands, so those are still handled before it;
                // the fields are cleared right after, so later calls see no engine.
                engineHandler.obtainMessage(150).sendToTarget();
                engineHandler = null;
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.LOGF("MelteFenEngine", "release end " + (System.currentTimeMillis() - time));
    }

}
