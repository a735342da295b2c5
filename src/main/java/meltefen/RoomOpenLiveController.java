/*
 * Runs a screen-recording live session: it turns a stored screen-capture grant into a
 * MediaProjection, builds and drives a MelteFenEngine, reacts to the engine's numbered events,
 * sends start and stop requests over TCP, and wires the floating toolbar buttons. The engine
 * reports through onLiveMsgNew. After event 1003 (metadata sent) the start request goes out, and
 * onStartLiveResponse marks the session LIVING only for a zero result with a stored stream
 * address. Failures go through restartOrFinishLive, which reschedules handler message 3 every 3 s
 * for up to 30 s, or through showLiveError and onMsgStartLiveFail. Teardown funnels into
 * destroyLiveSession, and sessionDestroyed keeps onStop from running it twice.
 */
package meltefen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.newlive.MelteFenConstants;
import com.netease.cc.newlive.MelteFenEngine;
import com.netease.cc.newlive.MelteFenHelper;
import com.netease.cc.newlive.EngineConfig;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveEventListener;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.fragment.BaseSDKDialogFragment;
import com.netease.ccrlsdk.live.fragment.LiveEndDialogFragment;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ccrlsdk.live.model.LiveUserInfo;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.model.RestartLiveStatus;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindowView;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen-live controller. It drives a MelteFenEngine through preview, start request and living
 * states. Engine events and TCP replies come in, and handler messages carry the follow-up work
 * back to the main looper.
 */
public class RoomOpenLiveController extends ConfigChainNode implements LiveEventListener, View.OnClickListener {
    private static final String TAG = "RoomOpenLiveController";

    /**
     * The start request is sent under this tag, so destroyLiveSession can cancel an outstanding
     * request by the same tag.
     */
    public String requestTag = "requestStartLive";
    /**
     * Holds the stream address from the last 1002 (cdn connected) event. While it is empty or
     * null, onStartLiveResponse ignores the server reply; finishLiveSilently clears it.
     */
    public String liveAddress;
    /**
     * Null until initEngine runs and again after finishLiveSilently releases it. Most callers
     * check for null, but uploadUserInfo needs it set.
     */
    public MelteFenEngine engine = null;
    /**
     * In this class it becomes LIVING only in onStartLiveResponse. It becomes LIVING_STOP after a
     * 30 s reconnect timeout or when a stop request is sent.
     */
    public LiveStatus liveStatus = LiveStatus.LIVE_PREVIEW;
    /**
     * Tracks recovery: CDN_DISCONNECTED on a failure, CDN_CONNECTED on a 1002 while living,
     * ENGINE_RESTARTING during restartEngine, START_LIVE_REQUESTING after metadata, and INIT after
     * a successful start reply.
     */
    public RestartLiveStatus restartStatus = RestartLiveStatus.INIT;
    /**
     * Zero means no outstanding disconnect. Event 1003 resets it, so the 30 s window in
     * restartOrFinishLive runs from the first failure since the last metadata send.
     */
    public long cdnDisconnectTime = 0; // 上一次cdn断开连接的时间戳, ms
    /**
     * Guards event 1003 so the start request goes out once per engine start. restartEngine(true)
     * and finishLiveSilently arm it again.
     */
    public boolean pendingStartRequest = true; // 是否“等待发送开播请求”
    /**
     * buildLiveConfig reads this, so a restarted or resumed stream keeps the current mute state.
     */
    public boolean micMuted = false; // 是否静音

    /**
     * Toggled by the pause button, which also forces micMuted to the same value.
     */
    public boolean livePaused = false; // 是否暂停直播
    /**
     * Makes bindView look up views and attach listeners only on its first call.
     */
    public boolean viewBound = false; //视图是否绑定

    /**
     * Reset to true when a stop request is sent; other classes read and write it through the
     * static accessors.
     */
    public boolean readyForStart = true;

    public ImageView micButton;
    public ImageView pauseButton;
    public ImageView liveOffButton;
    public ImageView micOffTip;

    public TextView liveTipView;
    /**
     * Kept between clicks on the close button; a new dialog is built only while this is null.
     */
    public EffectDialog confirmDialog;

    /**
     * The view passed to bindView, cast; null until bindView runs.
     */
    public LivingFloatWindowView floatWindow;

    /**
     * Set to true by finishLive, finishLiveSilently and destroyLiveSession.
     */
    public boolean liveFinished = false;
    /**
     * Set by destroyLiveSession so a later onStop skips a second teardown.
     */
    private boolean sessionDestroyed = false;

    // ------------------------------------------ 资源 -----------------------------------------------
    public final Handler handler = new RoomOpenLiveHandler(this, Looper.getMainLooper());
    /**
     * Registered on the MediaProjection in initEngine with the main-looper handler, and
     * unregistered in destroyLiveSession before the projection is stopped.
     */
    public MediaProjection.Callback projectionCallback = new ProjectionStopCallback(this);
    // ------------------------------------------ 资源 -----------------------------------------------

    public static void accessObserveState(RoomOpenLiveController controller) {
        // These static methods take the controller as their argument and reach its fields and
        // methods in that form.
        controller.observeState();
    }

    public static boolean accessReadyForStart(RoomOpenLiveController controller) {
        return controller.readyForStart;
    }

    public static boolean setReadyForStart(RoomOpenLiveController controller, boolean readyForStart) {
        controller.readyForStart = readyForStart;
        // Returns the value it stored, so a caller can assign and test in one expression.
        return readyForStart;
    }

    public static EffectDialog accessConfirmDialog(RoomOpenLiveController controller) {
        return controller.confirmDialog;
    }

    public static LivingFloatWindowView accessFloatWindow(RoomOpenLiveController controller) {
        return controller.floatWindow;
    }

    public static void accessFinishLiveSilently(RoomOpenLiveController controller) {
        controller.finishLiveSilently();
    }

    public static void accessFetchLiveStatus(RoomOpenLiveController controller) {
        controller.fetchLiveStatus();
    }

    public static void accessInitEngine(RoomOpenLiveController controller) {
        controller.initEngine();
    }

    public static void accessUploadUserInfo(RoomOpenLiveController controller) {
        controller.uploadUserInfo();
    }

    public static MelteFenEngine accessEngine(RoomOpenLiveController controller) {
        return controller.engine;
    }

    public static LiveConfig accessBuildLiveConfig(RoomOpenLiveController controller) {
        return controller.buildLiveConfig();
    }

    public static boolean accessIsLiving(RoomOpenLiveController controller) {
        return controller.isLiving();
    }

    public static Handler accessHandler(RoomOpenLiveController controller) {
        return controller.handler;
    }

    public final void initEngine() {
        // Installs a LiveFileLogger bound to this controller through a static setter, before the
        // engine is built.
        MelteFenEngine.setLiveUtils(new LiveFileLogger(this));
        // forceSysAudio is the inverse of autoRestart: when autoRestart is false, the config asks
        // for system audio.
        EngineConfig config = new EngineConfig.Builder()
                .urlType(MelteFenConstants.URL_TYPE.CC)
                .captureMode(MelteFenConstants.CAPTURE_MODE.SCREEN_LIVE)
                .forceSysAudio(!LiveInfoManager.getInstance().autoRestart)
                .build();
        CLog.i(TAG, StringUtils2.newBuilder("initEngine-->").append(config.toString()).
                append(",forceSysAudio:").append(!LiveInfoManager.getInstance().autoRestart).toString());

        // The engine is built on the application context. The setMLiveCCListener call below makes
        // this controller the LiveEventListener that receives its events.
        engine = new MelteFenEngine(AppContextHolder.getContext(), config);
        engine.setPrivacyBitmap(ResourceHelper.getBitmap(R.drawable.ccrlsdk_img_screen_live_privacy_bm));
        engine.enableLog(false);
        engine.setDevMode(UrlPaths.betaMode);
        engine.setMLiveCCListener(this);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inScaled false the watermark is decoded at its pixel size rather than scaled
            // for screen density.
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), R.drawable.ccrlsdk_game_watermark, options);
            engine.setWaterMark(bitmap, 23, 20, 2);
        } catch (Exception e) {
            // If the unscaled decode throws, the ResourceHelper bitmap is used with the same
            // placement arguments.
            CLog.w(TAG, "setWaterMark error", e);
            engine.setWaterMark(ResourceHelper.getBitmap(R.drawable.ccrlsdk_game_watermark), 23, 20, 2);
        }

        // The stop callback is registered only if a projection already exists, and it runs on the
        // main-looper handler.
        if (ScreenCaptureManager.INSTANCE.mediaProjection != null) {
            ScreenCaptureManager.INSTANCE.mediaProjection.registerCallback(projectionCallback, handler);
        }
    }

    @Override
    public void onStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 用录屏授权结果换取 MediaProjection，授权结果只用一次
            ScreenCaptureManager manager = ScreenCaptureManager.INSTANCE;
            MediaProjectionManager projectionManager = manager.projectionManager;
            Intent resultData;
            MediaProjection mediaProjection;
            // The assignment inside the condition reads resultData once. Afterwards resultCode
            // becomes -1 and resultData null, so a grant is exchanged only once, and a later
            // onStart with no new grant leaves mediaProjection null.
            if (projectionManager != null && (resultData = manager.resultData) != null) {
                mediaProjection = projectionManager.getMediaProjection(manager.resultCode, resultData);
                manager.resultCode = -1;
                manager.resultData = null;
            } else {
                mediaProjection = null;
            }
            // On API 21 and above this overwrites any earlier projection, with null if no grant
            // was waiting.
            manager.mediaProjection = mediaProjection;
        }

        // Below API 21 the projection is whatever the manager already held.
        if (ScreenCaptureManager.INSTANCE.mediaProjection != null) {
            // When not yet living, message 7 is queued 60 s out and message 5 is sent at once;
            // onMsgStartLiveFail removes message 7. When already living, only message 1 is posted.
            if (liveStatus != LiveStatus.LIVING) {
                handler.sendEmptyMessageDelayed(7, 60000);
                handler.sendEmptyMessage(5);
            } else {
                Message.obtain(handler, 1).sendToTarget();
            }
        } else {
            // Without a projection nothing can be captured, so this goes straight to the error
            // runnable.
            CLog.i(TAG, "没有获取录屏权限，导致结束直播");
            showLiveError();
        }
    }

    @Override
    public void onLiveMsgNew(int msgType, int msgID, int statusCode, Object obj) {
        // Every event except 1007 and 1008 is reported on the thread pool, before any handling
        // below.
        if (msgType != 1007 && msgType != 1008) {
            ThreadPool2.execute(new ReportGameRunnable(this, msgType));
        }

        String liveMessage;
        switch (msgType) {
            case 1002:
                // A 1002 while living and after a disconnect counts as a reconnect. In every case
                // the address is kept for the start request.
                if (isLiving() && restartStatus == RestartLiveStatus.CDN_DISCONNECTED) {
                    CLog.i(TAG, "[onLiveEvent-" + msgType + "] live cdn reconnected!  [title] " + LiveInfoManager.getInstance().getLiveTitle() + ", [address] " + obj,
                            true);
                    restartStatus = RestartLiveStatus.CDN_CONNECTED;
                } else {
                    CLog.i(TAG, "[onLiveEvent-" + msgType + "] live cdn connected!  [title] " + LiveInfoManager.getInstance().getLiveTitle() + ", [address] " + obj,
                            true);
                }
                // A payload that is not a String stores an empty address, which later makes
                // onStartLiveResponse drop the server reply.
                liveAddress = obj instanceof String ? String.valueOf(obj) : "";
                // The status turns LIVING only when the server accepts the start request.
                break;
            case 1003:
                CLog.i(TAG, "[onLiveEvent-" + msgType + "] live send meta data success!", true);
                // Metadata sent means the stream is flowing again, so the disconnect clock in
                // restartOrFinishLive starts over on the next failure.
                cdnDisconnectTime = 0;
                // Only the first 1003 after pendingStartRequest is armed sends a request. Both
                // branches end at START_LIVE_REQUESTING and differ only in the log line.
                if (pendingStartRequest) {
                    boolean isEngineRestarted = restartStatus == RestartLiveStatus.ENGINE_RESTARTING;
                    pendingStartRequest = false;
                    restartStatus = RestartLiveStatus.ENGINE_RESTARTED;
                    if (isEngineRestarted) {
                        CLog.i(TAG, "restart engine success, then 'requestStartLive()'...", true);
                        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                    } else {
                        CLog.i(TAG, "start engine success, then 'requestStartLive()'...", true);
                        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                    }
                    CrashReporter.report(String.valueOf(LiveInfoManager.getInstance().lastFansNum), "", String.valueOf(LiveInfoManager.getInstance()
                            .lastStatusCode));

                    CLog.i(TAG, "request start live...", true);
                    // The body carries the title, the address from 1002, cid taken from
                    // lastStatusCode, and videotype 4. A JSONException is only logged, and the
                    // partly filled body is still sent.
                    JsonData data = new JsonData();
                    try {
                        data.mJsonData.put("videotitle", LiveInfoManager.getInstance().getLiveTitle());
                        data.mJsonData.put("videoaddress", liveAddress);
                        data.mJsonData.put("cid", LiveInfoManager.getInstance().lastStatusCode);
                        data.mJsonData.put("videotype", 4);
                    } catch (JSONException e) {
                        CLog.e(TAG, e.getMessage(), true);
                    }
                    // Sent under requestTag so destroyLiveSession can cancel it; the reply goes to
                    // a RoomOpenResponseHandler holding this controller.
                    TcpHelper.getInstance().send(requestTag,
                            (short) 513,
                            (short) 22,
                            data,
                            true,
                            true,
                            new RoomOpenResponseHandler(this));
                }
                break;
            case -4004:
                CLog.e(TAG,
                        new StringBuilder().append(isLiving() ? "" : "start live failed!! ----- ").append("[onLiveEvent-").append(msgType).append("] live cdn disconnected!")
                                .toString(),
                        true);
                // A cdn disconnect starts recovery only while living; before that it is only
                // logged.
                if (isLiving()) {
                    restartOrFinishLive();
                }
                break;
            case -4002:
                CLog.e(TAG,
                        new StringBuilder().append(isLiving() ? "" : "start live failed!! ----- ").append("[onLiveEvent-").append(msgType)
                                .append("] live stream created error!")
                                .toString(),
                        true);
                // Before living, a stream-create error counts as a failed start. Message 2 carries
                // msgID as obj, the same shape onStartLiveResponse uses for a rejected start.
                if (isLiving()) {
                    restartOrFinishLive();
                } else {
                    Message.obtain(handler, 2, msgID).sendToTarget();
                }
                break;
            case -4001:
                CLog.e(TAG,
                        new StringBuilder().append(isLiving() ? "" : "start live failed!! ----- ").append("[onLiveEvent-").append(msgType).append("] live verify error").toString(),
                        true);
                // A verify error goes to recovery whether or not the session is living.
                restartOrFinishLive();
                break;
            case -4009:
            case -4008:
            case -4006:
            case -4005:
            case -4003:
                liveMessage = "[onLiveEvent-" + msgType + "] live error!";
                CLog.e(TAG, liveMessage, true);
                // These codes are logged and go to recovery, which may restart or end the live
                // depending on network state and elapsed time.
                restartOrFinishLive();
                break;
            case 1001:
                CLog.i(TAG, "[onLiveEvent-" + msgType + "] live stream created success!", true);
                break;
            case 1011:
                // Each 1011 with a Long payload adds one duration segment, then every listener
                // gets the running total from getTotalDuration.
                if (obj instanceof Long) {
                    CLog.i(TAG, "[onLiveEvent-" + msgType + "] live get duration:" + obj, true);
                    LiveInfoManager manager = LiveInfoManager.getInstance();
                    manager.durationSeconds.add((long) obj);
                    for (LiveInfoManager.DurationListener listener : manager.durationListeners) {
                        listener.onDurationChanged(manager.getTotalDuration());
                    }
                }
                break;
            case -4013:
                CLog.e(TAG, "[onLiveEvent-" + msgType + "] live force stop", true);
                // Force stop and invalid state skip recovery and go straight to the error
                // runnable.
                showLiveError();
                break;
            case -4014:
                CLog.e(TAG, "[onLiveEvent-" + msgType + "] live invalid state!", true);
                showLiveError();
                break;
            case -4016:
                liveMessage = "[onLiveEvent-" + msgType + "] live error!";
                CLog.e(TAG, liveMessage, true);
                // Uses its own error text instead of the generic one showLiveError supplies.
                post(new LiveErrorRunnable(this, ResourceHelper.getString(R.string.ccrlsdk_text_live_error_for_audio_together)));
                break;
            case -4017:
            case -4015:
            case -4010:
            case -4007:
                liveMessage = "[onLiveEvent-" + msgType + "] live error!";
                CLog.e(TAG, liveMessage, true);
                showLiveError();
                break;
            case 1005:
                CLog.i(TAG, "[onLiveEvent-" + msgType + "] live open mic failed", true);
                // A failed mic open shows a toast and reports recordAudioStateEvent with state 0
                // to the host.
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_text_cant_use_mic, Toast.LENGTH_SHORT);
                CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "recordAudioStateEvent")
                        .put("state", "0").build());
                break;
            default:
                // Events not listed above are only logged, and only if MelteFenHelper classes them
                // as errors.
                if (MelteFenHelper.isLiveError(msgType)) {
                    liveMessage = "[onLiveEvent-" + msgType + "] live error!";
                    CLog.e(TAG, liveMessage, true);
                }
                break;
        }
    }

    public final boolean isLiving() {
        return liveStatus == LiveStatus.LIVING;
    }

    public void showLiveError() {
        // Posts a LiveErrorRunnable with the generic error text; the -4016 case posts the same
        // runnable with different text.
        final String liveEvent = ResourceHelper.getString(R.string.ccrlsdk_text_live_error);
        post(new LiveErrorRunnable(this, liveEvent));
    }

    public void pauseOnBackground() {

        // Stops the stream but keeps the engine, so resumeLive can start it again with a fresh
        // LiveConfig. The host hears that video and mic closed only if the user had not already
        // closed them.
        if (engine != null) {
            CLog.i(TAG, "onStop()");
            engine.stopLive();
            if (!livePaused) {
                reportVideoState(true);
            }
            if (!micMuted) {
                reportMicState(true);
            }
        }
    }

    public final void observeState() {
        // Subscribes a LiveStateSubscriber to the room-info observable after applying
        // InstanceHolder.instance through compose.
        RoomRequestManager.getInstance().getRoomInfoObservable().compose(InstanceHolder.instance).subscribe(new LiveStateSubscriber(this));
    }

    public final void restartOrFinishLive() {
        // When the network or the TCP link is down, the failure is ignored here and neither state
        // nor messages change.
        if (ResourceHelper.isNetworkAvailable(AppContextHolder.getContext()) && TCPClient.getInstance().isConnected()) {
            CLog.i(TAG, "restartOrFinishLive");
            long current = System.currentTimeMillis();
            // The first failure since the last metadata send starts the clock and schedules
            // message 3 in 3 s. Example: with failures at 0, 10 s and 31 s, the first two
            // reschedule, and the third (31000 > 30000 ms) sets LIVING_STOP and shows the error.
            if (cdnDisconnectTime == 0) {
                restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
                cdnDisconnectTime = current;
                // Removing first keeps one pending message 3 however many failures arrive within 3
                // s.
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 3000);
            } else if (current - cdnDisconnectTime > 30000) {
                liveStatus = LiveStatus.LIVING_STOP;
                showLiveError();
            } else {
                restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 3000);
            }
        }
    }

    public final void fetchLiveStatus() {
        // Asks for card info by the user's uid and lastStatusCode; the result goes to a
        // LiveRequestCallback holding this controller.
        CcUtils.requestCardInfo(UserConfig.getUserIntUID(), LiveInfoManager.getInstance().lastStatusCode, new LiveRequestCallback(this));
    }

    public final void uploadUserInfo() {
        // parseIntSafe turns each stored string into an int. These are combined with
        // LiveInfoManager fields and fixed values into the engine's user-info JSON.
        int uid = StringUtil.parseIntSafe(UserInfoController.getInstance().uid);
        int ccid = StringUtil.parseIntSafe(UserInfoController.getInstance().nickname);
        int eid = StringUtil.parseIntSafe(UserInfoController.getInstance().ccToken);
        LiveUserInfo liveUserInfo = new LiveUserInfo();
        liveUserInfo.ccid(ccid)
                .uid(uid)
                .eid(eid).context(0)
                .roomId(LiveInfoManager.getInstance().lastFansNum)
                .channelId(LiveInfoManager.getInstance().lastStatusCode)
                .transformerId(9)
                .gameType(StringUtil.parseIntSafe(LiveInfoManager.getInstance().liveAnchorId))
                .captureType(MelteFenConstants.CAPTURE_TYPE_SCREEN_RECORDER_SDK).clientType(MelteFenConstants.CLIENT_TYPE_ANDROID_SDK)
                .record(0)
                .liveType("game")
                .deviceSN(AppConfig.getDeviceSN())
                .deviceName(DeviceInfo.getDeviceModel()).src(LiveInfoManager.getInstance().liveRoomId)
                .title(LiveInfoManager.getInstance().getLiveTitle());

        JSONObject userInfo = liveUserInfo.getJson();
        // A null JSON leaves the engine untouched and only logs a warning. Otherwise engine must
        // be non-null here.
        if (userInfo != null) {
            engine.setUserInfo(userInfo);
            CLog.i(TAG, "set live user info... " + userInfo, true);
        } else {
            CLog.w(TAG, "set live user info, but json is null!!!", true);
        }
    }

    public final void reportVideoState(boolean close) {
        // The host receives state "0" when closed and "1" when open; reportMicState uses the same
        // encoding.
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(
                SdkCallBackMsg.obtain().addCallbackLabel().put("func", "videoStateChangeEvent").put("state", close ? "0" : "1")
                        .build());
    }

    public final void reportMicState(boolean close) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(
                SdkCallBackMsg.obtain().addCallbackLabel().put("func", "micStateChangeEvent").put("state", close ? "0" : "1")
                        .build());
    }

    public void restartEngine(boolean firstStart) {
        CLog.i(TAG, "will restartEngine?");
        // Each guard returns silently: no projection, no network, a restart already in progress,
        // or no engine.
        if (ScreenCaptureManager.INSTANCE.mediaProjection == null) {
            return;
        }
        if (!ResourceHelper.isNetworkAvailable(AppContextHolder.getContext())) {
            CLog.w(TAG, "give up \"restart engine...\" --- network isn't Available!!!", true);
            return;
        }
        if (restartStatus == RestartLiveStatus.ENGINE_RESTARTING) {
            return;
        }
        if (engine == null) {
            return;
        }
        // firstStart arms the start request, so the 1003 after this restart sends it. Without it,
        // that 1003 only resets the disconnect clock.
        if (firstStart) {
            pendingStartRequest = true;
        }
        // Set before stop and start, so a second call during the restart returns at the guard
        // above, and 1003 can tell a restart from a first start.
        restartStatus = RestartLiveStatus.ENGINE_RESTARTING;
        // User info goes to the engine before startLive, the same order resumeLive uses.
        uploadUserInfo();
        CLog.i(TAG, "do restartEngine", true);
        engine.stopLive();
        engine.startLive(buildLiveConfig());
    }

    public final void setMicMuted(boolean mute) {
        if (engine != null) {
            CLog.i(TAG, "setSoundSwitch-->" + mute);
            // Only the engine and the host are told. Callers keep micMuted and the button icon in
            // step themselves.
            engine.muteAudio(mute);
            reportMicState(mute);
        }
    }

    public void finishLive() {
        CLog.i(TAG, "RoomOpenLiveController finishLive");
        liveFinished = true;
        // Full teardown runs before the end screen appears, so the engine, projection and service
        // are already released by then.
        destroyLiveSession();
        if (controllerListener != null) {
            CLog.i(TAG, "RoomOpenLiveController onShowEndActivity");
            controllerListener.onShowEndActivity();
        }

        // The LiveEndConfig.useDialogStyle flag picks the dialog fragment over the activity.
        if (LiveEndConfig.useDialogStyle) {
            LiveEndDialogFragment.show();
        } else {
            LiveEndActivity.start(AppContextHolder.getContext());
        }
    }

    public final void finishLiveSilently() {
        CLog.i(TAG, "RoomOpenLiveController finishLiveDontDealWithView");
        liveFinished = true;
        // The engine is stopped, released and nulled first. The stop request below is sent only if
        // the status was still LIVING.
        if (engine != null) {
            CLog.i(TAG, "RoomOpenLiveController mMagicEngine stop and release");
            engine.stopLive();
            engine.exitVideoLink();
            engine.release();
            engine = null;
        }
        if (isLiving()) {
            CLog.i(TAG, "RoomOpenLiveController requestStopLive");
            CLog.i(TAG, "requestStopLive()");
            JsonData data = new JsonData();
            try {
                data.mJsonData.put("videotitle", LiveInfoManager.getInstance().getLiveTitle());
                data.mJsonData.put("videoaddress", "");
                data.mJsonData.put("cid", LiveInfoManager.getInstance().lastStatusCode);
                data.mJsonData.put("videotype", 4);
            } catch (JSONException e) {
                CLog.e(TAG, e.getMessage());
            }
            // Uses the same sid/cid and body shape as the start request but an empty address, and
            // no response handler.
            TcpHelper.getInstance().send(TAG, (short) 513, (short) 22, data, true, true, null);
            // Resets state so a new start can follow: the status leaves LIVING, the address is
            // cleared and the start request is armed again.
            liveStatus = LiveStatus.LIVING_STOP;
            liveAddress = "";
            pendingStartRequest = true;
            readyForStart = true;
            CCRecordLiveSDKMgr.getInstance().onEventCallBack(
                    SdkCallBackMsg.obtain().addCallbackLabel().put("func", "closeLiveEvent").put("liveType",
                            String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                            .build());
        }
        // The listener hears onFinishLive on every call, whether or not a stop request was sent.
        if (controllerListener != null) {
            CLog.i(TAG, "RoomOpenLiveController onFinishLive");
            controllerListener.onFinishLive();
        }
    }

    public final void destroyLiveSession() {
        CLog.i(TAG, "RoomOpenLiveController finishLiveWithoutEnd");
        liveFinished = true;
        // Set before teardown so a later onStop does not repeat it.
        sessionDestroyed = true;
        finishLiveSilently();

        CLog.i(TAG, "RoomOpenLiveController destroyInternal");
        // Clears every pending handler message, including the delayed messages 3, 6 and 7, after
        // the engine is gone.
        handler.removeCallbacksAndMessages(null);
        // Cancels a start request that may still be waiting for its reply.
        TcpHelper.getInstance().cancel(requestTag);

        // Unregistering before stop keeps the projection's stop from calling back into this
        // controller during teardown.
        if (ScreenCaptureManager.INSTANCE.mediaProjection != null && projectionCallback != null) {
            ScreenCaptureManager.INSTANCE.mediaProjection.unregisterCallback(projectionCallback);
            ScreenCaptureManager.INSTANCE.mediaProjection.stop();
        }
        ScreenCaptureManager.INSTANCE.release();

        // 销毁CCRecordLiveService
        if (DeviceInfo.isServiceRunning(AppContextHolder.getContext(), CCRecordLiveService.class.getName())) {
            CLog.i(TAG, "RoomOpenLiveController destroyInternal: CCRecordLiveService.unbindService() ");
            CCRecordLiveService.unbindRecordService();
        }
    }

    /**
     * 构建引擎启动配置项 LiveConfig
     *
     * @return LiveConfig
     */
    public final LiveConfig buildLiveConfig() {
        // Quality, projection and micMuted are read at call time, so each restart or resume uses
        // current values.
        LiveConfig config = new LiveConfig.Builder()
                .withOrientation(1)
                .withLiveQuality(LiveInfoManager.getInstance().getQualityCode())
                .withMediaProjection(ScreenCaptureManager.INSTANCE.mediaProjection)
                .matchVideoRatioWithScreen(true)
                .muteAudio(micMuted)
                .build();

        CLog.i(TAG, StringUtils2.newBuilder("LiveConfig-->").append(config.toString()).append(" muteAudio:").append(micMuted).toString());
        return config;
    }

    public int getUploadLatency() {
        // Both getters return 0 when there is no engine.
        if (engine != null) {
            return engine.getUploadLatency();
        }
        return 0;
    }

    public int getUploadSpeed() {
        if (engine != null) {
            return engine.getUploadSpeed();
        }
        return 0;
    }

    public static void resumeLive(RoomOpenLiveController controller) {
        // Reverses pauseOnBackground: user info is sent again, the stream restarts with a fresh
        // config, and the user's own pause and mute choices go to the host.
        if (controller.engine != null) {
            CLog.i(TAG, "onResume()");
            controller.uploadUserInfo();
            controller.engine.startLive(controller.buildLiveConfig());
            controller.reportVideoState(controller.livePaused);
            controller.reportMicState(controller.micMuted);
        }
    }

    public static void onMsgStartLiveFail(RoomOpenLiveController controller, Message message) {
        // While living, a start failure means a reconnect failed. Message 4 is posted, and the
        // host gets openLiveEvent with state 0 and a fixed reason.
        if (controller.isLiving()) {
            controller.handler.sendEmptyMessage(4);
            CLog.i(TAG, "开播失败，出结束页面", true);
            CCRecordLiveSDKMgr.getInstance().onEventCallBack(
                    SdkCallBackMsg.obtain().addCallbackLabel().put("func", "openLiveEvent").put("liveType",
                            String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                            .put("state", "0").put("reason", "重连失败").build());
            CrashReporter.report("重连失败", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
        } else {
            try {
                // obj is the failure code as an Integer, and null gives 0. A non-Integer obj
                // throws, and the exception is caught, but finally still posts message 4.
                int code = message.obj != null ? (Integer) message.obj : 0;
                String failMsg;
                // Known codes map to specific texts; any other code leaves failMsg empty.
                switch (code) {
                    case 12:
                        failMsg = ResourceHelper.getString(R.string.ccrlsdk_title_un_validate);
                        break;
                    case 400:
                        failMsg = ResourceHelper.getString(R.string.ccrlsdk_text_live_invalid);
                        break;
                    case 403:
                        failMsg = ResourceHelper.getString(R.string.ccrlsdk_text_live_black);
                        break;
                    case 417:
                        failMsg = ResourceHelper.getString(R.string.ccrlsdk_text_live_not_enough);
                        break;
                    case 500:
                        failMsg = ResourceHelper.getString(R.string.ccrlsdk_text_live_server_error);
                        break;
                    case 419:
                        failMsg = ResourceHelper.getString(R.string.ccrlsdk_text_live_less_than_18);
                        break;
                    case 420:
                        failMsg = ResourceHelper.getString(R.string.ccrlsdk_text_live_no_real_name);
                        break;
                    default:
                        failMsg = "";
                        break;
                }
                // For an empty failMsg, code 0 shows the generic text, 257 its own text, and any
                // other code, e.g. 401, the text formatted with the number. The host's reason
                // stays empty in these cases.
                if (TextUtils.isEmpty(failMsg)) {
                    if (code == 0) {
                        ToastUtil2.showText(AppContextHolder.getContext(), ResourceHelper.getString(R.string.ccrlsdk_tip_start_live_failed), Toast.LENGTH_LONG);
                    } else {
                        ToastUtil2.showText(AppContextHolder.getContext(),
                                code == 257 ? ResourceHelper.getString(R.string.ccrlsdk_tip_start_live_failed_257)
                                        : ResourceHelper.getString(R.string.ccrlsdk_tip_start_live_failed_with_code, code), Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtil2.showText(AppContextHolder.getContext(), failMsg, Toast.LENGTH_LONG);
                }
                CLog.i(TAG, "开播失败, failMsg:" + failMsg);
                CCRecordLiveSDKMgr.getInstance().onEventCallBack(
                        SdkCallBackMsg.obtain().addCallbackLabel().put("func", "openLiveEvent").put("liveType",
                                String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType))
                                .put("state", "0").put("reason", failMsg).build());
                CrashReporter.report(failMsg, String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
            } catch (Exception e) {
                e.printStackTrace();
                CLog.e(TAG, "onMsgStartLiveFail = " + e.toString(), true);
            } finally {
                // Message 4 is posted on every path of this branch, including after an exception.
                controller.handler.sendEmptyMessage(4);
            }
        }
        // Both branches cancel the 60 s message 7 that onStart queued.
        controller.handler.removeMessages(7);
    }

    public static void onStartLiveResponse(RoomOpenLiveController controller, JsonData data, short sid, short cid) {
        // A reply that arrives with no stored address is ignored completely, crash report
        // included.
        if (StringUtil.isNotEmptyOrNull(controller.liveAddress)) {
            // optInt gives 0 when result is missing, and 0 counts as success.
            int result = data.mJsonData.optInt("result");
            if (result == 0) {
                CLog.i(TAG, StringUtils2.newBuilder("onResponseLiveSuc: start live success! -->").append(data.mJsonData.toString()).toString());
                // This is the only place in the class that sets LIVING. restartStatus returns to
                // INIT, and message 1 follows.
                controller.liveStatus = LiveStatus.LIVING;
                controller.restartStatus = RestartLiveStatus.INIT;
                Message.obtain(controller.handler, 1).sendToTarget();
            } else {
                CLog.e(TAG, "start live failed!! ----- start live tcp(sid:" + sid + ",cid:" + cid + ") result:"
                        + result + "--->jsonData = " + data.toString(), true);
                // A failure posts message 2 with the result as obj, the value onMsgStartLiveFail
                // reads as its code.
                Message.obtain(controller.handler, 2, result).sendToTarget();
            }
            CrashReporter.report(String.valueOf(result), UserConfig.getUserUID(), String.valueOf(LiveInfoManager.getInstance().lastFansNum),
                    String.valueOf(LiveInfoManager.getInstance().lastStatusCode));
        }
    }

    // controller生命周期方法

    @Override
    public void bindView(View floatView) {
        // Views are looked up and listeners attached only on the first call. Every call closes any
        // open settings screen.
        if (!viewBound) {
            viewBound = true;
            micButton = floatView.findViewById(R.id.btn_toolbar_mic);
            pauseButton = floatView.findViewById(R.id.btn_toolbar_live_pause);
            liveOffButton = floatView.findViewById(R.id.btn_toolbar_live_off);
            micOffTip = floatView.findViewById(R.id.img_mic_off_tip);
            liveTipView = floatView.findViewById(R.id.tv_live_tip);
            liveOffButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            micButton.setOnClickListener(this);
            // Icons start from the current flags, so state toggled before binding shows correctly.
            pauseButton.setImageDrawable(ResourceHelper.getDrawable(livePaused ? R.drawable.ccrlsdk_btn_live_pause : R.drawable.ccrlsdk_btn_live_play));
            micButton.setImageDrawable(ResourceHelper.getDrawable(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on));
            // floatView must be a LivingFloatWindowView, or this cast throws.
            floatWindow = (LivingFloatWindowView) floatView;
        }

        // 加载后自动关闭设置页面
        if (AppContextHolder.getCurrentActivity() != null && AppContextHolder.getCurrentActivity() instanceof LiveSettingActivity) {
            AppContextHolder.getCurrentActivity().finish();
        }

        // dismissAllowingStateLoss does not throw if the activity has already saved its state.
        if (AppContextHolder.getCurrentActivity() != null && AppContextHolder.getCurrentActivity().getFragmentManager().findFragmentByTag(LiveSettingDialogFragment.class.getSimpleName()) != null) {
            BaseSDKDialogFragment dialogFragment = (LiveSettingDialogFragment) AppContextHolder.getCurrentActivity().getFragmentManager().findFragmentByTag("LiveSettingDialogFragment");
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onStart(Intent startIntent, RecordLiveParam recordLiveParam) {
        CLog.i(TAG, "RoomOpenLiveController loadController");
        // Registers with ResourceHelper here, and onStop unregisters it after teardown.
        ResourceHelper.registerListener(this);
    }

    @Override
    public void onStop(Intent intent, boolean resultOK) {
        CLog.i(TAG, "RoomOpenLiveController unloadController");
        // Skips a second teardown when destroyLiveSession already ran.
        if (!sessionDestroyed) {
            destroyLiveSession();
        }
        ResourceHelper.unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_mic) {
            // The flag flips first and setMicMuted applies it. The pause tip is shown or hidden by
            // livePaused and given the pause text.
            micMuted = !micMuted;
            setMicMuted(micMuted);
            micButton.setImageResource(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
            CcUtils.setViewVisibility(micOffTip, micMuted ? View.VISIBLE : View.GONE);
            CcUtils.setViewVisibility(liveTipView, livePaused ? View.VISIBLE : View.GONE);
            liveTipView.setText(ResourceHelper.getString(R.string.ccrlsdk_text_live_pause));
            ToastUtil2.showRes(AppContextHolder.getContext(), micMuted ? R.string.ccrlsdk_tip_mic_close : R.string.ccrlsdk_tip_mic_open, Toast.LENGTH_SHORT);
            CLog.i(TAG, "点击了麦克风-->muteAudio:" + micMuted);
        } else if (v.getId() == R.id.btn_toolbar_live_pause) {
            // Pausing only stops screen capture; the stream keeps running. When engine is null,
            // the engine call is skipped but the UI still flips.
            livePaused = !livePaused;
            boolean close = livePaused;
            if (engine != null) {
                CLog.i(TAG, "setVideoSwitch-->" + close);
                engine.enableCaptureScreen(!close);
                reportVideoState(close);
            }
            pauseButton.setImageResource(livePaused ? R.drawable.ccrlsdk_btn_live_pause : R.drawable.ccrlsdk_btn_live_play);
            CcUtils.setViewVisibility(liveTipView, livePaused ? View.VISIBLE : View.GONE);
            liveTipView.setText(ResourceHelper.getString(R.string.ccrlsdk_tip_live_pause_and_mute));
            ToastUtil2.showRes(AppContextHolder.getContext(), livePaused ? R.string.ccrlsdk_tip_live_pause : R.string.ccrlsdk_tip_live_resume, Toast.LENGTH_SHORT);
            //同步暂停语音
            if (!livePaused && micMuted) {
                // Resuming with the mic muted unmutes it, and pausing with the mic open mutes it.
                // After a pause toggle, micMuted therefore always equals livePaused.
                micMuted = !micMuted;
                setMicMuted(micMuted);
                micButton.setImageResource(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
                CcUtils.setViewVisibility(micOffTip, micMuted ? View.VISIBLE : View.GONE);
            }
            if (livePaused && !micMuted) {
                micMuted = !micMuted;
                setMicMuted(micMuted);
                micButton.setImageResource(micMuted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
                CcUtils.setViewVisibility(micOffTip, micMuted ? View.VISIBLE : View.GONE);
            }
            CLog.i(TAG, StringUtils2.newBuilder("点击了暂停直播-->livePause:").append(livePaused).append(" muteAudio:").append(micMuted).toString());
        } else if (v.getId() == R.id.btn_toolbar_live_off) {
            CLog.i(TAG, "点击关闭直播");
            // With a live, running activity, the confirm dialog opens unless it is already
            // showing. Its negative button, labelled confirm, gets the StopLiveConfirmListener.
            if (AppContextHolder.getCurrentActivity() != null) {
                if (!AppContextHolder.getCurrentActivity().isFinishing() && !AppContextHolder.getCurrentActivity().isDestroyed()) {
                    if (confirmDialog == null || !confirmDialog.isShowing()) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                        if (confirmDialog == null) {
                            confirmDialog = new EffectDialog(AppContextHolder.getCurrentActivity());
                        }
                        confirmDialog.setCancelableFlag(false).setCancelOnTouchOutsideFlag(false).setDialogTitle("提示")
                                .setMessage("确定停止直播吗")
                                .setPositiveButtonText(ResourceHelper.getString(R.string.ccrlsdk_text_cancel))
                                .setPositiveButtonListener(new RoomCloseListener(this))
                                .setNegativeButtonText(ResourceHelper.getString(R.string.ccrlsdk_text_confirm))
                                .setNegativeButtonListener(new StopLiveConfirmListener(this))
                                .setCallback(new BackKeyCancelCallback(this));
                        confirmDialog.setNegativeTextColor();
                        try {
                            confirmDialog.show();
                        } catch (Exception e) {
                            Log.e("UITools", "showNiftyDialog", e, true);
                        }
                        // Posted every time the dialog is set up, even if show threw.
                        EventBus.getDefault().post(new CloseActivityEvent(false));
                    }
                }
            } else {
                // With no current activity no dialog can open: finishLive runs when isLive is
                // false, and LiveTaskHolder.stopLive otherwise.
                if (!LiveInfoManager.getInstance().isLive) {
                    CLog.i(TAG, "点击关闭直播-->（开播状态正常，Activity不存在）");
                    finishLive();
                } else {
                    CLog.i(TAG, "点击关闭直播-->（开播状态异常，Activity不存在）");
                    LiveTaskHolder.stopLive();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppBackgroundEvent event) {
        CLog.i(TAG, StringUtils2.newBuilder("AppBackgroundEvent是否处在后台-->").append(event.background).toString());
        // Going to the background stops the stream. Coming back posts RoomOpenRunnable one second
        // later.
        if (event.background) {
            pauseOnBackground();
        } else {
            postDelayed(new RoomOpenRunnable(this), 1000L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveTitleChangedEvent event) {
        if (engine != null) {
            CLog.i(TAG, StringUtils2.newBuilder("修改标题-->").append(LiveInfoManager.getInstance().getLiveTitle()).toString());
            // Pushes the current stored title; nothing happens before the engine exists or after
            // it is released.
            engine.setLiveTitle(LiveInfoManager.getInstance().getLiveTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SdkControllEvent event) {
        if (event.methodName.equals("restartAudioCapture")) {
            CLog.i(TAG, StringUtils2.newBuilder("onEvent(SdkControllEvent)-->").append(event.methodName).toString());
            // Only when the mic is on, muteAudio(false) is called again and the mic is reported
            // open; a muted mic stays untouched.
            if (!micMuted) {
                setMicMuted(micMuted);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkChangeEvent networkChangeEvent) {
        switch (networkChangeEvent.type) {
            // On network loss the stream stops and message 6 is scheduled 30 s out, replacing any
            // earlier one.
            case -2: //断网
                CLog.i(TAG, "断网");
                if (engine != null) {
                    engine.stopLive();
                }
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 30000);
                break;
            case -1:
                break;
            default:
                // Only type 1 can show a tip, and only for a switch between Wi-Fi and mobile. Any
                // other pair leaves tipRes at 0 and shows nothing.
                if (networkChangeEvent.type == 1) {
                    CLog.i(TAG,
                            String.format(Locale.getDefault(), "网络变更!! pre:%d cur:%d",
                                    networkChangeEvent.preState,
                                    networkChangeEvent.curState));
                    int tipRes = 0;
                    if (networkChangeEvent.preState == ConnectivityManager.TYPE_WIFI
                            && networkChangeEvent.curState == ConnectivityManager.TYPE_MOBILE) {
                        tipRes = R.string.ccrlsdk_tip_network_changed_to_mobile;
                    }
                    if (networkChangeEvent.preState == ConnectivityManager.TYPE_MOBILE
                            && networkChangeEvent.curState == ConnectivityManager.TYPE_WIFI) {
                        tipRes = R.string.ccrlsdk_tip_network_changed_to_wifi;
                    }
                    if (tipRes != 0) {
                        ToastUtil2.showText(AppContextHolder.getContext(), ResourceHelper.getString(tipRes), Toast.LENGTH_LONG);
                    }
                }
                break;
        }
    }

    @Override
    public void onAccessEventNew(int i, String s) {}

    @Override
    public void onUploadSpeedTestProgressNew(int progress, int packetTime) {}

    @Override
    public void onUploadSpeedTestedNew(int statusCode, int maxSpeed, int minSpeed, int avgSpeed, int kcpBurstSize, int tcpConnectTime, boolean isHttpDns, int useTime) {}
}
