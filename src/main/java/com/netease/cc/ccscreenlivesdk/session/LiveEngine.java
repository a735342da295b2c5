/*
 * Runs a screen-capture live stream on a worker thread by handling numbered messages in
 * handleMessage, which calls the matching public method. Message 101 has to come first: initLive
 * creates the settings, the ScreenCaptureManager and the StreamMgr, and later calls check for or
 * depend on these. startLive fills LiveParams and checks readiness, then startStream starts the
 * StreamMgr and the capture, while the state field allows a start only from STOP_LIVE and a stop
 * only from START_LIVE. Encoded frames come back through appendH264Frame into the StreamMgr. Every
 * event goes through dispatchEvent, which queues a stop for certain error codes before passing the
 * event to the listener.
 */
package com.netease.cc.ccscreenlivesdk.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cc.ccscreenlivesdk.MelteFenConstants;
import com.netease.cc.ccscreenlivesdk.LiveConfig;
import com.netease.cc.ccscreenlivesdk.LiveEventListener;
import com.netease.cc.ccscreenlivesdk.encoder.EventChannel;
import com.netease.cc.ccscreenlivesdk.encoder.HandlerEventChannel;
import com.netease.cc.ccscreenlivesdk.encoder.StreamCallback;
import com.netease.cc.ccscreenlivesdk.capture.ScreenCaptureManager;
import com.netease.cc.ccscreenlivesdk.stream.StreamMgr;
import com.netease.cc.ccscreenlivesdk.utils.LiveSetup;
import com.netease.cc.ccscreenlivesdk.utils.Logger2;

/**
 * Live Engine，负责流控制
 * 有以下操作：
 * </p>
 * 1） 设置参数
 * </p>
 * 2） 开始直播
 * <p>
 * 3） 停止直播
 * <p>
 * 4） 设置推送内容
 * <p>
 * 5)  静音
 * <p>
 * 6)  退后台
 */

public class LiveEngine extends Handler implements StreamCallback, LiveEventSink {

    /**
     * Static, so it is shared by every LiveEngine: each constructor overwrites it, and release()
     * sets it to null for all instances.
     */
    private static Context					appContext;

    private int 							orientation = 0;

    private HandlerEventChannel 			channel = null;
    private ScreenCaptureManager    		capture = null;
    private LiveEventListener       		listener = null;

    /**
     * Most operations act only when this is SCREEN_LIVE, and it starts as SCREEN_LIVE.
     */
    private MelteFenConstants.LIVE_MODE		liveMode = MelteFenConstants.LIVE_MODE.SCREEN_LIVE;

    /**
     * Set by message 130, and posted as false when event 3002 arrives.
     */
    private boolean                 		liveReady = false;

    public enum LiveState {
        START_LIVE,
        STOP_LIVE,
        RELEASE
    }
    /**
     * Starts as STOP_LIVE, goes to START_LIVE in startLive and back in stopLive, and is set to
     * RELEASE by release(), after which neither startLive nor stopLive passes its state check.
     */
    private LiveState						state = LiveState.STOP_LIVE;

    private LiveParams						params = null;

    /**
     * Wraps this handler and is handed to the capture manager in startStream.
     */
    private EventChannel 					eventChannel = new HandlerEventChannel(this);

    private StreamMgr						streamMgr = null;

    private LiveSettings            		settings = null;

    /**
     * Passing the worker Looper to Handler makes handleMessage and every delayed post run on that
     * looper's thread.
     */
    public LiveEngine(Context context, Looper worker) {
        super(worker);
        appContext = context;
    }
    public LiveEngine(Context context, Looper worker, GLSurfaceView mSurfaceView) {
        this(context, worker);
    }
    /**
     * Runs from message 101 and must come before startLive, because checkReadiness returns -10
     * while capture is still null.
     */
    private void initLive(MelteFenConstants.LIVE_MODE liveMode) {
        // 初始化AppContext
        AppContext.init(appContext);

        settings = new LiveSettings(appContext);

        setupVideo();

        setupAudio();

        initCapture();

        streamMgr = new StreamMgr(appContext, this);
    }

    /**
     * Stops first if live, so the capture and the stream manager receive their stop calls while
     * they still exist; only then are they shut down and cleared.
     */
    public void release() {
        if (state == LiveState.START_LIVE) {
            stopLive();
        }
        state = LiveState.RELEASE;

        if (capture != null) {
            capture.postShutdown();
            capture = null;
        }

        if (channel != null) {
            channel = null;
        }

        if (streamMgr != null) {
            streamMgr.release();
            streamMgr = null;
        }

        if (settings != null) {
            settings.clear();
            settings = null;
        }

        listener = null;

        // Clears the shared static context, so other instances lose it too.
        appContext = null;
        AppContext.clear();

        // Nulling params means the next startLive builds a new LiveParams.
        if (params != null) {
            params.config = null;
            params.context = null;
            params = null;
        }
    }

    /* API */

    /**
     * 静音
     * @param mute
     */
    public void setAudioMuted(boolean mute) {
        if (streamMgr != null) {
            streamMgr.muteAudio(mute);
        }
    }
    /**
     * 检查字符串非空
     * @param val
     */
    public void checkNonEmpty(String val) {
        TextUtils.isEmpty(val);
    }
    public void setLiveEventListener(LiveEventListener l) {
        listener = l;
    }
    public void putSetting(String key, int val) {
        if (settings != null) {
            settings.putInt2(key, val);
        }

    }
    /**
     * 开始直播
     * @param config
     */
    public void startLive(LiveConfig config) {
        // params is reused between calls: initParams refills it, copyFrom then writes the caller's
        // config over it, and adjustParams runs last on the merged values.
        if (params == null) {
            params = new LiveParams();
        }
        params.context = appContext;
        LiveSetup.initParams(params.context, params);

        params.config.copyFrom(config);

        LiveSetup.adjustParams(params);

        Logger2.debug("CCVideo_EMGINE", "start live :" + params.toString());
        // On failure the code goes out as event 1015 with the code in arg1, for example -12 when
        // the config has no MediaProjection, and the state stays STOP_LIVE.
        int ret = checkReadiness();
        if (ret != 0) {
            dispatchEvent(1015, ret, 0, null);
            return;
        }

        // A second startLive while already live only logs an error.
        if (state == LiveState.STOP_LIVE) {
            state = LiveState.START_LIVE;
            Logger2.info("CCVideo_EMGINE", "startLive ...");
            startStream(params.config.getWidth(), params.config.getHeight());
        } else {
            Log.e("CCVideo_EMGINE", "[ERROR] start live for live state error(" + state + ")");
        }
    }

    /**
     * 停止直播
     */
    public void stopLive() {
        if (state == LiveState.START_LIVE) {
            state = LiveState.STOP_LIVE;
            Logger2.info("CCVideo_EMGINE", "stopLive ...");

            // The capture is stopped only in screen mode, but streamMgr.stop() is always called,
            // so this relies on initLive having created the StreamMgr.
            if (capture != null && liveMode == MelteFenConstants.LIVE_MODE.SCREEN_LIVE) {
                capture.postStop();
            }
            streamMgr.stop();
        } else {
            Log.e("CCVideo_EMGINE", "[ERROR] stop live for live state error(" + state + ")");
        }
    }

    /**
     * 开始推流
     * @param width
     * @param height
     */
    public void startStream(int width, int height) {
        // Reached from startLive and from message 131; it does nothing unless the state is already
        // START_LIVE.
        if (state == LiveState.START_LIVE) {
            if (eventChannel == null || params == null) {
                return;
            }

            LiveConfig config = params.config;
            // The StreamMgr starts first, then the capture gets its output size and event channel,
            // all before postStart.
            if (liveMode == MelteFenConstants.LIVE_MODE.SCREEN_LIVE && capture != null && config != null) {
                streamMgr.start(config);
                capture.postOutputSize(width, height);
                capture.setEventChannel(eventChannel);
                capture.postStart(params);
            }
        } else {
            Log.e("CCVideo_EMGINE", "[ERROR] doStartStream for live state error(" + state + ")");
        }
    }

    /**
     * 是否处于推流状态
     * @return
     */
    public boolean isLiveStreaming() {
        // False before initLive and after release().
        return streamMgr != null && streamMgr.isLiveStreaming();
    }

    /**
     * 是否测试模式
     * @param enable
     */
    public void setDevMode(boolean enable) {
        ApiEndpoints.setTestMode(enable);
        if (streamMgr != null) {
            streamMgr.setDevMode(enable);
        }
    }

    /**
     * 是否开启Log
     * @param enable
     */
    public void enableLog(boolean enable) {
        Logger2.setEnabled(enable);
        if (streamMgr != null) {
            streamMgr.enableLog(enable);
        }
    }

    /**
     * 设置直播旋转角度
     * @param orientation 横竖屏
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns 0 while there is no StreamMgr; getUploadLatency below works the same way.
     */
    public long getUploadSpeed() {
        long speed = 0L;
        if (streamMgr != null) {
            speed = streamMgr.getUploadSpeed();
        }

        return speed;
    }

    public long getUploadLatency() {
        long latency = 0L;
        if (streamMgr != null) {
            latency = streamMgr.getUploadLatency();
        }

        return latency;
    }

    /**
     * 重启推流
     */
    public int restartLive() {
        // Stops right away and queues message 3004 for two seconds later on this handler, where it
        // becomes a startLive call; the return value is always 0.
        this.stopLive();

        // 再次推流
        this.sendEmptyMessageDelayed(3004, 2000);
        return 0;
    }

    /**
     * 重新设置参数
     * @param width
     * @param height
     * @param dpi
     * @param projection
     */
    public void setCaptureParams(int width, int height, int dpi, MediaProjection projection) {
        // Only the size and dpi reach the capture manager, and only in screen mode with a capture
        // manager present.
        if (liveMode != MelteFenConstants.LIVE_MODE.SCREEN_LIVE) {
            Logger2.info("CCVideo_EMGINE", "error not screen live mode");
            return;
        }

        if (capture != null) {
            capture.postResize(width, height, dpi);
        }
    }

    /**
     * muted=true turns video off and mutes audio, and false turns both back on; outside screen
     * mode nothing changes.
     */
    public void setAllMuted(boolean muted) {
        if (liveMode == MelteFenConstants.LIVE_MODE.SCREEN_LIVE) {
            // audio & video
            setVideoEnabled(!muted);
            setAudioMuted(muted);
        }
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        if (liveMode == MelteFenConstants.LIVE_MODE.SCREEN_LIVE) {
            if (capture != null) {
                capture.postBitmap(bitmap);
            }
        }
    }

    /**
     * Writes the configured output size into bounds, so a 1280x720 config gives (0, 0, 1280, 720);
     * params must already be set by startLive.
     */
    public void fillBounds(Rect bounds) {
        if (bounds == null) {
            return;
        }
        bounds.left = 0; bounds.top = 0;
        bounds.right = params.config.getWidth();
        bounds.bottom = params.config.getHeight();
    }

    /**
     * Reads from params, so it needs a prior startLive; getVbr has the same need.
     */
    public int getFps() {
        return params.config.getFps();
    }

    public int getVbr() {
        return params.config.getVbr();
    }

    /* 内部函数 */

    private void initCapture() {
        // A repeated initLive keeps the existing capture manager instead of making a new one.
        if (capture == null) {
            capture = new ScreenCaptureManager(this);
        }
    }

    private void setupVideo() {

    }

    private void setupAudio() {

    }

    /**
     * 录屏授权
     * @param projection
     */
    public void onProjectionGranted(MediaProjection projection) {

    }

    /**
     * 网络状态更新
     * @param type
     */
    public void onNetworkStateChanged(int type) {

    }

    /**
     * 处理Screen Capture
     * @param screen
     * @param width
     * @param height
     * @param orientation 设备方向
     * @param path
     * @param preview
     */
    public void onCaptureFrame(Bitmap screen, int width, int height,  short orientation, String path, boolean preview) {
    }

    public void setVideoEnabled(boolean enabled) {
        if (liveMode == MelteFenConstants.LIVE_MODE.SCREEN_LIVE && capture != null) {
            capture.postAudio(enabled);
        }
    }

    /**
     * 分辨率变化
     * @param w
     * @param h
     */
    public void onResolutionChanged(int w, int h) {

    }

    public void onFpsChanged(int fps) {

    }
    /**
     * 处理Message
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // Each case casts msg.obj to the type its sender must supply; unknown codes fall through
        // and are ignored.
        switch (msg.what) {
            case 101: {
                initLive((MelteFenConstants.LIVE_MODE)msg.obj);
                break;
            }
            case 107: {
                boolean enable = (Boolean)msg.obj;
                setDevMode(enable);
                break;
            }
            case 106: {
                boolean enable = (Boolean)msg.obj;
                enableLog(enable);
                break;
            }
            case 110: {
                String value = (String) msg.obj;
                checkNonEmpty(value);
                break;
            }
            case 108: {
                LiveEventListener listener = (LiveEventListener)msg.obj;
                setLiveEventListener(listener);
                break;
            }
            case 133: {
                int val = msg.arg1;
                String key = (String)msg.obj;
                putSetting(key, val);
                break;
            }
            case 3004: {
                LiveConfig config = (LiveConfig)msg.obj;
                startLive(config);
                break;
            }
            case 131: {
                int w = msg.arg1, h = msg.arg2;
                startStream(w, h);
                break;
            }
            case 3003:
            case 3005:
                stopLive();
                break;
            case 119: {
                restartLive();
                break;
            }
            case 104: {
                int orientation = msg.arg1;
                setOrientation(orientation);
                break;
            }
            case 113: {
                boolean mute = (Boolean)msg.obj;
                setAudioMuted(mute);
                break;
            }
            case 111: {
                int type = msg.arg1;
                onNetworkStateChanged(type);
                break;
            }
            case 127: {
                MediaProjection projection = (MediaProjection) msg.obj;
                onProjectionGranted(projection);
                break;
            }
            case 122: {
                Object[] objs = (Object[]) msg.obj;
                // Message 122 must carry exactly four elements, width, height, dpi and projection;
                // an array of any other length is ignored.
                if (objs != null && objs.length == 4) {
                    setCaptureParams((Integer)objs[0], (Integer)objs[1], (Integer)objs[2], (MediaProjection)objs[3]);
                }
                break;
            }
            case 121: {
                Object[] objs = (Object[]) msg.obj;
                if (objs != null) {
                    // Width and height come in arg1 and arg2, and the array holds the bitmap, a
                    // Short orientation, the path and the preview flag.
                    onCaptureFrame((Bitmap)objs[0], msg.arg1, msg.arg2, (Short) objs[1], (String)objs[2], (Boolean)objs[3]);
                }
                break;
            }
            case 132: {
                boolean enable = (Boolean)msg.obj;
                setVideoEnabled(enable);
                break;
            }
            case 123: {
                onResolutionChanged(msg.arg1, msg.arg2);
                break;
            }
            case 112: {
                onFpsChanged(msg.arg1);
                break;
            }
            case 3000: {
                handleCodecError();
                break;
            }
            case 3001: {
                handleBackgroundTimeout();
                break;
            }
            case 124: {
                boolean disabled = (Boolean)msg.obj;
                setAllMuted(disabled);
                break;
            }
            case 125: {
                Bitmap bitmap = (Bitmap) msg.obj;
                setOverlayBitmap(bitmap);
                break;
            }
            case 130: {
                // Stores the readiness flag sent in the message.
                liveReady = (Boolean)msg.obj;
                break;
            }
            case 150: {
                release();
                break;
            }
        }
    }

    /**
     * 处理编码出错
     */
    private void handleCodecError() {
        Logger2.info("CCVideo_EMGINE", "onMediaCodecError()");
        // The 1000 ms wait plus restartLive's own 2000 ms delay means a restart is attempted about
        // three seconds after a codec error.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                restartLive();
            }
        }, 1000);
    }

    private void handleBackgroundTimeout() {
        Logger2.info("CCVideo_EMGINE", "onBackgroundTimeout");
        // Treated the same as a manual stop, so it only takes effect while live.
        stopLive();
    }
    /**
     * 收到视频帧数据
     * @param data
     * @param size
     * @param ts
     */
    @Override
    public void appendH264Frame(byte[] data, int size, long ts) {
        if (streamMgr != null) {
            // A size of zero or less falls back to the whole array: size 0 with a 4096-byte array
            // sends 4096 bytes.
            streamMgr.appendH264Frame(data, size > 0 ? size : data.length, ts);
        }
    }

    @Override
    public void onBufferFull() {
        // Event 1009 is one of the codes handleLiveEvent answers by queueing message 3005, so a
        // full buffer ends up stopping the live.
        dispatchEvent(1009, 0, 0, null);
    }

    @Override
    public long getAudioStartTime() {
        long ts = 0L;
        if (streamMgr != null) {
            ts = streamMgr.getAudioStartTime();
        }
        return ts;
    }

    /**
     * 获取配置
     * @param key
     * @return
     */
    @Override
    public int getSetting(String key) {
        // Returns 0 when settings is missing, either before initLive or after release().
        int v = 0;
        if (settings != null) {
            v = settings.getInt(key);
        }
        return v;
    }

    /**
     * 播发事件
     * @param event
     * @param arg1
     * @param arg2
     * @param object
     */
    @Override
    public void dispatchEvent(int event, int arg1, int arg2, Object object) {
        // Internal handling comes first, so any stop message is queued before the listener sees
        // the event; the two-argument overload below does the same with zero args.
        handleLiveEvent(event, arg1, arg2, object);
        if (listener != null) {
            listener.onLiveEvent(event, arg1, arg2, object);
        }
    }

    @Override
    public void dispatchEvent(int event, Object object) {
        handleLiveEvent(event, 0, 0, object);
        if (listener != null) {
            listener.onLiveEvent(event, 0, 0, object);
        }
    }

    private int checkReadiness() {
        // Checks run in order and the first failure wins: -10 with no capture manager, then the
        // capture manager's own SDK check, then -12 for a missing config or projection, then -13
        // when fps or vbr is not positive.
        int ret = capture == null ? -10 : capture.checkSdkSupport();
        if (ret != 0) {
            return ret;
        }

        if (params == null || params.config == null || params.config.getMediaProjection() == null) {
            return -12;
        }

        if (params.config.getFps() <= 0 || params.config.getVbr() <= 0) {
            return -13;
        }

        return 0;
    }

    private void handleLiveEvent(int event, int arg1, int arg2, Object object) {
        switch (event) {
            case 1004:
            case 1009:
            case 1018:
            case 1006:
            case 1007: {
                // 出错时停止直播
                this.obtainMessage(3005).sendToTarget();
                break;
            }
            case 3002: {
                try {
                    // Sends message 130 with false so liveReady is cleared on the handler thread,
                    // and clears it directly if building or sending the message throws.
                    this.obtainMessage(130, false).sendToTarget();
                } catch (Exception e) {
                    liveReady = false;
                }
                break;
            }
        }
    }
}
