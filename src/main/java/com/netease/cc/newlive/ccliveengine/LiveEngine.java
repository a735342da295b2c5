/*
 * Runs one live-streaming session as a Handler on a worker thread. Each message goes first to the
 * current stream task, the capture, the state publisher and the message processor, and then to the
 * engine's own switch of commands. Stream tasks are kept as at most one running currentTask and
 * one queued nextTask: a start or restart while a task runs queues a new task and stops the old
 * one, and onStreamError promotes the queued task once the old one ends. Live errors pass through
 * RetryPolicy, which either restarts or stops. Listener events are posted to the main looper.
 * Release is deferred until no task is left, and then cleanup quits the worker thread.
 */
package com.netease.cc.newlive.ccliveengine;

import static com.netease.cc.newlive.ccliveengine.LiveItem.LiveState.START_LIVE;
import static com.netease.cc.newlive.ccliveengine.LiveItem.LiveState.STOP_LIVE;
import static com.netease.cc.newlive.ccliveengine.LiveItem.LiveState.STOP_STREAM;
import static com.netease.cc.newlive.ccliveengine.LiveItem.LiveState.STREAMING;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.netease.cc.newlive.MelteFenConstants;
import com.netease.cc.newlive.MelteFenHelper;
import com.netease.cc.newlive.CCMLGlobal;
import com.netease.cc.newlive.EngineConfig;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveEventListener;
import com.netease.cc.newlive.MLiveCCPublishStreamStateListener;
import com.netease.cc.newlive.SavePictureTask;
import com.netease.cc.newlive.ccliveengine.LiveItem.LiveState;
import com.netease.cc.newlive.b.CaptureTarget;
import com.netease.cc.newlive.b.CoverHelper;
import com.netease.cc.newlive.b.PendingBitmapQueue;
import com.netease.cc.newlive.capture.CaptureFactory;
import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.handler.MessageProcessor;
import com.netease.cc.newlive.handler.MessageProcessorFactory;
import com.netease.cc.newlive.render.RenderRectMgr;
import com.netease.cc.newlive.speedTest.SpeedTestController;
import com.netease.cc.newlive.stream.LiveStreamTask;
import com.netease.cc.newlive.stream.LiveTaskFactory;
import com.netease.cc.newlive.stream.NativeVLink;
import com.netease.cc.newlive.utils.AppConfig2;
import com.netease.cc.newlive.utils.EnvSwitcher;
import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.NativeUtil;
import com.netease.cc.newlive.utils.SwitcherConfig;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * App的主控制逻辑实现部分
 */
public class LiveEngine extends Handler implements ICapture.CaptureCallback,
        InnerCCEngineListener, LiveStreamTask.LiveTaskListener {

    private static final String CCV_EMGINE = "CCVideo_EMGINE";

    /**
     * Created by initCapture from one of the view constructors; initEngine calls capture.init(),
     * so the engine expects a view constructor to have run before message 101.
     */
    private ICapture capture = null;
    private RenderRectMgr renderRectMgr;

    private LiveEventListener eventListener = null;

    private Handler mainHandler = null;

    /**
     * Queue that savePicture fills with save targets; also handed out through getTaskDispatcher
     * and closed in cleanup.
     */
    private PendingBitmapQueue taskDispatcher = null;

    /**
     * Switched to running when the state becomes STREAMING and back when it becomes STOP_STREAM.
     */
    private CoverHelper statePublisher = null;

    private HandlerThread workThread;
    private NativeVLink vLink;
    private PowerManager.WakeLock wakeLock;

    private LiveItem liveItem = null;

    private MessageProcessor messageProcessor = null;

    private SpeedTestController speedTester;

    /**
     * The task that is streaming or stopping; null when no task exists, which is what
     * releaseEngine checks to run cleanup at once.
     */
    private LiveStreamTask currentTask;
    /**
     * Task queued to start in onStreamError once currentTask has ended; destroyNextTask discards
     * it.
     */
    private LiveStreamTask nextTask;

    /**
     * Set up from the live config on each startLive and reset on event 1003; decides in
     * handleLiveFail whether an error restarts the stream.
     */
    private RetryPolicy retryPolicy;

    /**
     * Binding to the worker looper means every message and every handleMessage call runs on
     * workThread, which owns all the state below without locking.
     */
    public LiveEngine(Context context, HandlerThread workThread) {
        super(workThread.getLooper());
        this.workThread = workThread;
        liveItem = new LiveItem();
        liveItem.context = context;
    }

    /**
     * GLSurfaceView is a SurfaceView, so this constructor and the next both reach the same
     * initCapture.
     */
    public LiveEngine(Context context, HandlerThread workThread,
                      GLSurfaceView view) {
        this(context, workThread);
        initCapture(view);
    }

    public LiveEngine(Context context, HandlerThread workThread,
                      SurfaceView view) {
        this(context, workThread);
        initCapture(view);
    }

    /**
     * Runs from message 101 on the worker thread; it builds everything that cleanup later
     * releases, and it stores engineConfig before creating the helpers that receive liveItem.
     */
    private void initEngine(EngineConfig config) {
        mainHandler = new Handler(Looper.getMainLooper());

        wakeLock = ((PowerManager)liveItem.context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MLIVECC");
        // Acquired with no timeout; it stays held until releaseWakeLock runs from cleanup.
        wakeLock.acquire();

        liveItem.engineConfig = config;

        CCMLGlobal.init(liveItem.context, config);
        HttpUtils.Init();

        // File logging is on only when the switcher value "log_2_file" is exactly 1.
        LogUtil.enableLog2File(SwitcherConfig.getSwitcherValueInt(liveItem.context, "log_2_file") == 1);
        SwitcherConfig.getSwitcherConfig(liveItem.context);

        taskDispatcher = new PendingBitmapQueue();

        statePublisher = new CoverHelper(this, liveItem, taskDispatcher);
        vLink = new NativeVLink(liveItem.context);
        speedTester = new SpeedTestController();
        retryPolicy = new RetryPolicy();
        capture.init();
    }

    public Context getContext(){
        return liveItem.context;
    }

    public int getOffsetX() {
        return liveItem.offsetX;
    }

    public int getOffsetY() {
        return liveItem.offsetY;
    }

    public void resume() {
        LogUtil.LOGF(CCV_EMGINE, "onResume");
        capture.onResume();
    }

    /**
     * Stops the current task without the stop-live flag; a queued nextTask is not cleared here.
     */
    public void pause() {
        LogUtil.LOGF(CCV_EMGINE, "do stop live for pause");

        capture.onPause();
        stopTask(false);
    }

    public void setLiveTitle(String title) {
        // A null or empty title is ignored, so the previous title stays.
        if (!TextUtils.isEmpty(title)) {
            liveItem.stats.title = title;
            vLink.setLiveTitle(title);
        }
    }

    public void setConMicInfo(long tag, String sessionId) {
        // Both the tag and the session id must match for the call to be a no-op; a change in
        // either one is stored.
        if (liveItem.liveConfig.getConMicTag() == tag
                && TextUtils.equals(liveItem.liveConfig.getConMicSessionId(), sessionId)) {
            return;
        }

        liveItem.liveConfig.setConMicTag(tag);
        liveItem.liveConfig.setConMicSessionId(sessionId);

        // Only a streaming session is restarted; in any other state the new values are only
        // stored.
        if (liveItem.state == STREAMING) {
            // 重启
            restartLive();
        }
    }

    public void setExtraInfo(JSONObject extraInfo) {
        // 设置流的额外数据
        liveItem.stats.updateFromJson(extraInfo);
    }

    public void setEventListener(LiveEventListener listener) {
        eventListener = listener;
    }

    public void accessVideo() {
        vLink.accessVideoLink();
    }

    public void exitVideoLink() {
        LogUtil.LOGF(CCV_EMGINE, "exit video link");
        vLink.exitVideoLink();
    }

    public void startLive(LiveConfig config) {
        // Copies into the existing liveConfig, and retryPolicy is then set up from that copy.
        liveItem.counter.duration = 0;
        liveItem.liveConfig.copy(config);
        retryPolicy.init(liveItem.liveConfig);
        LogUtil.LOGF(CCV_EMGINE, "[flag] start live " + liveItem.liveConfig.toString());
        if (currentTask == null) {
            currentTask = LiveTaskFactory.create(liveItem, capture, vLink, this);
            currentTask.start();
        }else {
            nextTask = LiveTaskFactory.create(liveItem, capture, vLink, this);
            stopTask(false);
        }
    }

    /**
     * isStopLive is passed through: true for stop-live and failure paths, false for pause and
     * start-over.
     */
    private void stopTask(boolean isStopLive) {
        if (currentTask != null) {
            currentTask.stopTask(isStopLive, null);
        }else {
            LogUtil.LOGF(" cur live task null");
        }
    }

    public void stopLive() {
        LogUtil.LOGF(CCV_EMGINE, "stopLive");

        // A repeated stop, or a stop after release, is logged and ignored.
        if (liveItem.state == STOP_LIVE || liveItem.state == LiveItem.LiveState.RELEASE) {
            LogUtil.LOGE(CCV_EMGINE, "stopLive error for invalid state " + liveItem.state);
            return;
        }

        // Drops any queued task so that nothing starts after this stop.
        destroyNextTask();

        // With no task, or a task already out of STOP_STREAM, 1011 is posted now with the stored
        // duration; otherwise the callback below reports the task's own duration.
        if (currentTask == null || liveItem.state == STOP_STREAM) {
            postEvent(eventListener, 1011, 0, 0, liveItem.counter.duration);
        }

        if (currentTask == null) {
            return;
        }

        currentTask.stopTask(true, new LiveStreamTask.DurationCallback() {
            @Override
            public void onDuration(long duration) {
                postEvent(eventListener, 1011, 0, 0, duration);
            }
        });

        currentTask.stopLive();
    }

    public boolean isStreaming() {
        return liveItem.state == STREAMING;
    }

    public void setCropRect(Rect rect) {
        if (capture != null) {
            capture.setCropRect(rect);
        }
    }

    public void setDevMode(boolean devMode) {
        LogUtil.LOGI(CCV_EMGINE, "set dev mode " + devMode);
        NativeUtil.setDevMode(devMode);
        AppConfig2.setDebugMode(devMode, liveItem.context);
    }

    public void enableLog(boolean log) {
        LogUtil.enableLog(log);
    }

    public void setSpeedTestTarget(int target) {
        liveItem.stats.speedTestTarget = target;
        speedTester.start(liveItem, eventListener);
    }

    public void setLiveOrientation(int orientation) {
        LogUtil.LOGF("setLiveOrientation " + orientation);
        liveItem.liveConfig.setOrientation(orientation);

        capture.onOrientationChanged();
    }

    public int getBytesSent() {
        return liveItem.counter.bytesSent;
    }

    public int getFrameCount() {
        return liveItem.counter.frameCount;
    }

    public void savePicture(File filePath, Bitmap bmp, short compressQuality, SavePictureTask.OnPictureSaveListener listener) {

        // Worked values: CAMERA_LIVE gives hScale -1, vScale -1, rotate 180; CAMERA_LIVE_2nd gives
        // -1, -1, 0; any other mode gives 1, 1, 180.
        boolean isCameraLive = liveItem.engineConfig.getCaptureMode() == MelteFenConstants.CAPTURE_MODE.CAMERA_LIVE ||
                liveItem.engineConfig.getCaptureMode() == MelteFenConstants.CAPTURE_MODE.CAMERA_LIVE_2nd;

        int hScale = isCameraLive ? -1: 1;
        int vScale = isCameraLive ? -1: 1;
        int rotate = liveItem.engineConfig.getCaptureMode() == MelteFenConstants.CAPTURE_MODE.CAMERA_LIVE_2nd ? 0: 180;

        SavePictureTask pictureTask = new SavePictureTask(filePath, 0, listener);
        pictureTask.setRotate(rotate);
        pictureTask.sethScale(hScale);
        pictureTask.setvScale(vScale);
        pictureTask.setMergePic(bmp, compressQuality);
        // The save is not done here; it is queued as a capture target for whoever drains
        // taskDispatcher.
        taskDispatcher.enqueue(new CaptureTarget.Builder().withSaveTask(pictureTask).build());
    }

    public void setLogo(Bitmap bitmap, int gravity, int id, int logoId) {

        LogUtil.LOGF("CCVideo_EMGINE","set draw logo: bmp("
                + (bitmap == null ? "null" : bitmap.hashCode())
                + ") x(" + gravity + ") y(" + id + ") align(" + logoId + ")");
        // The arguments go to renderRectMgr unchanged, in the same order.
        renderRectMgr.setOverlayBitmap(bitmap, gravity, id, logoId);
    }

    public void setWaterMark(Bitmap bitmap, int gravity, int offset, int position) {

        LogUtil.LOGF("CCVideo_EMGINE","set water mark: bmp("
                + (bitmap == null ? "null" : bitmap.hashCode())
                + ") x(" + gravity + ") y(" + offset + ") align(" + position + ")");
        renderRectMgr.setStickerBitmap(bitmap, gravity, offset, position);
    }


    /**
     * Writes into the caller's rect: the origin is always 0,0 and the size comes from liveItem,
     * for example 1280x720 gives right 1280 and bottom 720; a null rect is ignored.
     */
    public void getVideoRect(Rect rect) {
        if (rect == null)
            return;
        rect.left = 0;
        rect.top = 0;
        rect.right = liveItem.width;
        rect.bottom = liveItem.height;
    }

    public void setMultiLiveFlag(int flag) {
        liveItem.liveConfig.setConmic(flag);
        vLink.setMultLiveFlag(flag);
    }

    public void updateLiveRate(int rate) {
        // Zero or negative rates are ignored.
        if (rate <= 0) {
            return;
        }

        if (currentTask != null) {
            currentTask.setGameType(rate);
            // Posts 705 back to this Handler, so the task and the other handlers see it on a later
            // pass through handleMessage.
            obtainMessage(705).sendToTarget();
        }

    }

    private void initCapture(SurfaceView display) {
        // One RenderRectMgr is shared by the capture and the message processor, and setLogo and
        // setWaterMark write into it.
        renderRectMgr = new RenderRectMgr();
        capture = CaptureFactory.create(display, liveItem, this, renderRectMgr, this);
        messageProcessor = MessageProcessorFactory.create(this, renderRectMgr, liveItem);
    }

    @Override
    public String getCacheDir() {
        // Gives an empty string once cleanup has cleared the context.
        return liveItem.context != null ? liveItem.context.getFilesDir().getAbsolutePath() : "";
    }

    @Override
    public PendingBitmapQueue getTaskDispatcher() {
        return taskDispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        // After release, or once cleanup has nulled liveItem, every message is dropped before any
        // handler sees it.
        if (liveItem == null || liveItem.state == LiveItem.LiveState.RELEASE) {
            LogUtil.LOGF("Error invalid msg for release, msg:" + msg.what);
            return;
        }

        // Every message is offered to these handlers in this order before the engine's switch;
        // codes missing from the switch reach only them.
        if (currentTask != null) {
            currentTask.handleMessage(msg);
        }

        if (capture != null) {
            capture.handleMessage(msg);
        }

        if (statePublisher != null) {
            statePublisher.handleMessage(msg);
        }

        if (messageProcessor != null) {
            messageProcessor.handleMessage(msg);
        }

        Object[] objArray = null;

        switch (msg.what) {
            case 102:
                resume();
                break;
            case 103:
                pause();
                break;
            case 104:
                startLive((LiveConfig) msg.obj);
                break;
            case 105:
                stopLive();
                break;
            case 112:
                restartLive();
                break;
            case 114:
                setSpeedTestTarget(msg.arg1);
                break;
            case 150:
                releaseEngine();
                break;
            case 106:
                setLiveOrientation(msg.arg1);
                break;
            case 108:
                setDevMode((Boolean) msg.obj);
                break;
            case 107:
                enableLog((Boolean) msg.obj);
                break;
            case 109:
                setEventListener((LiveEventListener) msg.obj);
                break;

            case 101:
                // 101 takes either an EngineConfig or an Object[] holding capture mode, URL type
                // and tinkContext, in that order.
                if (msg.obj instanceof EngineConfig) {
                    EngineConfig config = (EngineConfig) msg.obj;
                    initEngine(config);
                } else {
                    Object[] args = (Object[]) msg.obj;
                    EngineConfig engineConfig = new EngineConfig.Builder()
                            .captureMode((MelteFenConstants.CAPTURE_MODE) args[0])
                            .urlType((MelteFenConstants.URL_TYPE) args[1])
                            .tinkContext(args[2]).build();
                    initEngine(engineConfig);
                }
                break;
            case 147:
                updateLiveRate(msg.arg1);
                break;

            case 110:
                setPublishListener((MLiveCCPublishStreamStateListener) msg.obj);
                break;

            case 148:
                // 148 carries {eventId, arg1, arg2, extra} and is how onCaptureFail re-enters
                // onMessage on the worker thread.
                objArray = (Object[]) msg.obj;
                onMessage((Integer) objArray[0],
                        (Integer) objArray[1],
                        (Integer) objArray[2],
                        objArray[3]);
                break;
            case 129:
                setExtraInfo((JSONObject) msg.obj);
                break;
            case 117:
                accessVideo();
                break;

            case 118:
                exitVideoLink();
                break;
            case 122:
                objArray = (Object[]) msg.obj;
                // A null payload is skipped; arg1 and arg2 carry the two int arguments, and the
                // Integer in the array is the last argument.
                if (objArray != null) {
                    setLogo((Bitmap) objArray[0], msg.arg1, msg.arg2, (Integer) objArray[1]);
                }
                break;
            case 121:
                objArray = (Object[]) msg.obj;
                if (objArray != null) {
                    setWaterMark((Bitmap) objArray[0], msg.arg1, msg.arg2, (Integer) objArray[1]);
                }
                break;
            case 142:
                objArray = (Object[]) msg.obj;
                // objArray[0] must be a boxed Long for the cast to long to unbox.
                setConMicInfo((long) objArray[0], (String) objArray[1]);
                break;
            case 141:
                setMultiLiveFlag(msg.arg1);
                break;

            case 128:
                objArray = (Object[]) msg.obj;
                savePicture((File) objArray[0], (Bitmap) objArray[1], (Short) objArray[2],
                        (SavePictureTask.OnPictureSaveListener) objArray[3]);
                break;
        }
    }

    @Override
    public void setEncodeLevel(int level) {
        if (currentTask != null) {
            currentTask.setEncoderOption(level);
        }
    }

    /**
     * The listener call is posted to the main looper; every code except 1007 is also sent as a raw
     * JSON log line and written to the file log.
     */
    public void notifyEvent(int code, int arg1, int arg2, Object extra) {
        if (eventListener != null) {
            postEvent(eventListener, code, arg1, arg2, extra);
        }

        if (code != 1007) {
            // statistics
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("ccid", liveItem.stats.ccid);
                jObj.put("type", "[new_cc_live]");
                jObj.put("event", "LiveEvent code=" + code + " arg1=" + arg1 +" arg2=" + arg2);
                EnvSwitcher.sendRawLog(jObj.toString());
            } catch (Exception e) {
                // A failure while building or sending the log line is printed and swallowed, so
                // the listener event above is still delivered.
                e.printStackTrace();
            }
            LogUtil.LOGF(CCV_EMGINE, "LiveEvent code-" + code + " arg1-" + arg1 + " arg2-" + arg2);
        }
    }

    @Override
    public void onEvent(int code, Object extra) {
        notifyEvent(code, 0, 0, extra);
    }

    public int[] getCaptureSize() {
        if (capture != null) {
            return capture.getCaptureSize();
        }
        return null;
    }

    /**
     * Works only while STREAMING: the current task stops without the stop-live flag and a new
     * nextTask replaces any queued one, starting from onStreamError. In any other state nothing
     * changes and false is returned.
     */
    public boolean restartLive() {
        LogUtil.LOGF("do restart cur-" + currentTask + " next-"+ nextTask);
        boolean flag = true;
        if ( liveItem.state == STREAMING) {
            currentTask.stopTask(false, null);
            destroyNextTask();
            nextTask = LiveTaskFactory.create(liveItem, capture, vLink, this);
            LogUtil.LOGF("do restart suc");
        }else {
            flag = false;
            LogUtil.LOGF("do restart fail stat error: " +liveItem.state);
        }

        return flag;
    }

    /**
     * Decides between retry and stop for a live error, and reports the error only when no restart
     * happened.
     */
    private void handleLiveFail(int eventID, int code, int arg2, Object extra) {
        // Errors that arrive after a stop-live are ignored.
        if (liveItem.state == STOP_LIVE) {
            //already stop live
            LogUtil.LOGF("onLiveFail(" + eventID + " " + code + ") ignore for stop state " + liveItem.state);
            return;
        }

        boolean restart = false;
        if (retryPolicy.shouldRetry(eventID, liveItem)) {
            // If the restart fails because the state is not STREAMING, restart stays false and the
            // listener still gets the error.
            restart = restartLive();
        }else {
            stopTask(true);
        }

        if (!restart && eventListener != null) {
            postEvent(eventListener, eventID, code, arg2, "");
        }
    }

    /**
     * States other than STREAMING and STOP_STREAM leave the publisher as it is.
     */
    @Override
    public void onStateChanged(LiveState state) {
        switch (state) {
            case STREAMING:
                statePublisher.setRunning(true);
                break;
            case STOP_STREAM:
                statePublisher.setRunning(false);
                break;
            default:
        }
    }

    /**
     * Called when the current task has ended; the task is destroyed first so that the queued task
     * can take its place.
     */
    @Override
    public void onStreamError(int eventID) {
        LogUtil.LOGF(CCV_EMGINE , "on live end " + currentTask + " next " + nextTask);
        currentTask.destroy2();
        currentTask = null;

        // Reported as live event 1010, with the ending event id as arg1, through the same filter
        // as other events.
        onMessage(1010, eventID, 0, null);

        if (nextTask != null) {
            // start next task
            currentTask = nextTask;
            nextTask = null;
            currentTask.start();
        }

        // A release made while a task was running deferred its cleanup to this point.
        if (liveItem.state == LiveItem.LiveState.RELEASE) {
            LogUtil.LOGF("clean on live end");
            cleanup();
        }
    }

    @Override
    public void onMessage(int eventId, int arg1, int arg2, Object extra) {
        // The thread check only logs; the event is still processed.
        if (Process.myTid() != workThread.getThreadId()) {
            LogUtil.LOGF(CCV_EMGINE, "[error] invalid thread " + eventId);
        }

        boolean isLiveEvent = MelteFenHelper.isLiveEvent(eventId);
        // Codes that are neither a live event nor a live error are dropped here and never
        // reported.
        if (!MelteFenHelper.isLiveError(eventId) && !isLiveEvent) {
            return;
        }

        if (eventId != 1007) {
            LogUtil.LOGF(CCV_EMGINE, String.format(Locale.US, "onLiveEvent(%d-%d)", eventId, arg1));
        }

        if (isLiveEvent) {
            if (eventId == 1003) {
                // Event 1003 clears the retry state, so later failures count their retries from
                // zero again.
                retryPolicy.reset(liveItem);
            }

            postEvent(eventListener, eventId, arg1, arg2, extra);
        }else {
            handleLiveFail(eventId, arg1, arg2, extra);
        }

        // Every event that passes the filter is reported, error or not.
        EnvSwitcher.reportLiveEvent(liveItem.stats, eventId, arg1, arg2);
    }

    @Override
    public void onCaptureFail(int code) {
        // Posted as message 148 instead of called directly, so the capture error is handled on the
        // worker thread with arg1 and arg2 set to 0.
        obtainMessage(148,
                new Object[]{code, 0, 0, null}).sendToTarget();
    }


    /**
     * The listener is passed in and captured when posting, not read from the field when the
     * Runnable runs; the null check runs on the main thread.
     */
    private void postEvent(final LiveEventListener eventListener,
                           final int code, final int arg1,
                           final int arg2, final Object extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onLiveMsgNew(code, arg1, arg2, extra);
                }
            }
        });
    }

    /**
     * Safe to call twice: the field is nulled after release, and release is skipped when the lock
     * is not held.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    private void destroyNextTask() {
        LogUtil.LOGI(CCV_EMGINE, "destroy next task, cur-" + currentTask + " next-" + nextTask);
        if (nextTask != null) {
            nextTask.destroy2();
            nextTask = null;
        }
    }

    /**
     * A second call, or a call after cleanup, returns at once.
     */
    public void releaseEngine() {
        LogUtil.LOGF(CCV_EMGINE, "release start");

        if (liveItem == null || liveItem.state == LiveItem.LiveState.RELEASE) {
            return;
        }

        //如果正在startLive 或 已经 startLive
        if (liveItem.state == START_LIVE || liveItem.state == STREAMING) {
            // A session that is starting or streaming is stopped first, with its queued task
            // discarded.
            destroyNextTask();
            stopLive();
        }

        // From here on handleMessage drops new messages, and onStreamError knows it must run
        // cleanup.
        liveItem.state = LiveItem.LiveState.RELEASE;

        //currentTask is null 代表此时无推流task
        if (currentTask == null) {
            LogUtil.LOGF("clean on release");
            cleanup();
        }

        LogUtil.LOGF(CCV_EMGINE, "release end");
    }

    /**
     * Frees every resource the engine created, ends the session, and stops the worker thread; the
     * engine cannot be reused after this.
     */
    private void cleanup() {
        long start = System.currentTimeMillis();
        LogUtil.LOGF(CCV_EMGINE, "clean start");

        if (capture != null) {
            capture.release();
            capture =  null;
        }

        if (messageProcessor != null) {
            messageProcessor.release();
            messageProcessor = null;
        }

        if (taskDispatcher != null) {
            taskDispatcher.close();
            taskDispatcher = null;
        }

        if (statePublisher != null) {
            statePublisher.release();
            statePublisher = null;
        }

        if (speedTester != null) {
            speedTester.stop();
            speedTester = null;
        }

        if (vLink != null) {
            vLink.destroy();
            vLink = null;
        }

        if (mainHandler != null) {
            mainHandler = null;
        }

        CCMLGlobal.uninit();
        HttpUtils.Release();

        releaseWakeLock();

        if (liveItem != null) {
            // Nulling liveItem also makes handleMessage drop any message that is still delivered.
            liveItem.liveConfig = null;
            liveItem.context = null;
            liveItem = null;
        }

        eventListener = null;

        LogUtil.LOGF(CCV_EMGINE, "before quit");
        if (workThread != null) {
            // quitSafely still delivers messages that are already due, and the null liveItem check
            // in handleMessage turns them into no-ops.
            workThread.quitSafely();
            workThread = null;
        }
        LogUtil.LOGF(CCV_EMGINE, "clean end " + (System.currentTimeMillis() - start));
    }

    public void setPublishListener(MLiveCCPublishStreamStateListener listener) {
    }
}
