package com.privilin.hmcp.rtmp.widgets;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云调用SDK显示流的视图.集成自{@link AbsIjkVideoView}
 * 注意：
 * 使用云调用SDK的应用必须实现{@link HmcpPlayerListener}.
 */

public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();


    /**
     * socketIO server接口地址
     */
    public String screenUrl;
    public boolean isGetCloudServiceSuccess;

    public String mAppName;

    public int mCurrentInputMode;

    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;

    public ButtonMappings mCurrentButtonMappings;

    /** 映射版本 */
    public String mappingVersion;

    public String mVInputUrl;

    public ButtonMappingUtil buttonMappingUtil;

    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";

    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";

    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
    public PointCoord mTrackBallRZ = new PointCoord();
    public PointCoord buttonDirection = null;

    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();

    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();

    public ArrayList<Integer> fnList = new ArrayList<Integer>();

    /** 是否使用右摇杆 */
    public boolean mTrackBallRMove = false;

    public float moveSpeed = 0.04F;
    public boolean gamepadEventDetected = false;

    public boolean mFnDown = false;

    public int mAxisStatus = 0;

    public int mAxisStatusR = 0;

    public PointCoord mHatCoord = null;

    public int pointCode = 0;

    public float mLastX = 0.0F;
    public float mLastY = 0.0F;
    public float mLastZ = 0.0F;
    public float mLastRZ = 0.0F;
    public float mLastHatX = 0.0F;
    public float mLastHatY = 0.0F;

    /** 保存最近的服务状态 */
    public int curCloudServiceState = 0;

    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;
    public int mCurrentInputDevice = 0;
    public float mInternetSpeed = -1.0f;
    public int mSelfResolutionId = -1;
    private boolean mIsAhead = false;
    private boolean SASS_SERVER_MAINTENANCE = false;
    private int currentNetType = -1;
    private float mSpeed = 0;
    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;
    private int streamWidth = 0;
    private int streamHeight = 0;
    public float mouseX = -1;
    public float mouseY = -1;
    private boolean mIsAllowCompatibleIPV6 = false;
    private float[] mCutOutsHeightPercent = {0, 0};
    private boolean isExchangeControl = false;
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    private TransferHelper mTransferHelper = null;

    @Override
    public IWebSocket getWebSocket() {
        return mWebSocketManager;
    }

    private int currentVolume = -1;

    /** 主线程消息处理 */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 replays only when the player state is 3 or lower or the network
                    // was down, and isNetworkOk is set back to true whether or not a replay
                    // happened. The "migu".equals("master") check is always false, so it never
                    // blocks the replay.
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                case 1:
                    release(true);
                    break;
                case 4:
                    reconnection();
                    break;
                case 10:
                    hideScreenShot();
                    break;
                case 22:
                    CountlyUtil.recordEvent("13425", "volume change:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
                    break;
                // Message 222 carries its reason in msg.obj and only takes effect after the cloud
                // service request has succeeded; release runs before mPlayerState is set to 4.
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                // Message 7 comes on the first frame. The view is made visible and focusable
                // first, so that requestFocus works; if the input method is showing, focus then
                // moves on to mHideView.
                case 7:
                    setVisibility(VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (mHmIMEManager.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 8:
                    // msg.obj must be a Float, otherwise the cast throws on the main thread.
                    setScreenBrightness((Float) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /** 实例 ws server 连接回调 */
    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler =
            new WebSocketManager.SimpleInstanceConnectionHandler() {
        @Override
        public void onMessage(byte[] payload, boolean isBinary) {
            notifyCapScreen(payload);
        }

        @Override
        public void onTextMessage(String payload) {
            wsServerMessageDispatcher(payload);
        }

        @Override
        public void onFirstDiffClockSuccess(long clockDiff) {
        }

        @Override
        public void onClockDiffChange(long clockDiff, int clockDiffUse) {
        }

        @Override
        public void onConnect(boolean isReconnect) {
            LogUtils.i(TAG, " ====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            sendWsMessageRecord("START_RECORD");
            requestIMEList();
            initSensor();
            sendScreenOrientation();
            registerScreenMonitor();
        }

        @Override
        public void onDisconnect(int code, String reason, boolean showPrompt) {
            // Recording stops on every disconnect and the sensor stops at the end, even while in
            // the background. Reconnect and reporting run only in the foreground.
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect ====");
            if (!isBackground) {
                // Read before any state is reset, so the choice between refreshing the stoken and
                // a plain reconnect uses the state at the moment of the disconnect.
                boolean isNeedRefreshStoken = isNeedRefreshStoken(1);
                String retryMsg = "";
                if (mInstanceWsReconnectCount > 0) {
                    retryMsg = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
                }
                ReportBaseError reportBaseError = new ReportBaseError("" + code, reason + "," + retryMsg);
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
                // With the network up, a reconnect is tried unless the server is under maintenance
                // or mPlayerState is 5. With the network down, only event 12305 is recorded and no
                // reconnect is scheduled here.
                if (isNetworkOk) {
                    // URLEncoder.encode throws a NullPointerException if mVInputUrl is null, so it
                    // must be set before the connection can drop.
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                    if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5) {
                        if (isNeedRefreshStoken) {
                            // State is reset and the socket dropped before refreshStoken, so the
                            // refreshed session starts from a clean connection.
                            resetState();
                            CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken ,retry max time:"
                                    + Constants.WS_RETRY_MAX_TIMES);
                            disconnectSocketIo(false, true, false);
                            refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                            LogUtils.d(TAG, "refresh token");
                        } else {
                            disconnectSocketIo(false, true, false);
                            // The retry is posted 30 ms later, after disconnectSocketIo has
                            // returned. mInstanceWsReconnectCount goes up on each attempt and
                            // feeds the "第 %s 次重连失败" text of the next disconnect report.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInstanceWsReconnectCount++;
                                    connectWsServer(screenUrl);
                                }
                            }, 30L);
                        }
                    }
                } else {
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(reportBaseError));
                }
            }
            stopSensor();
        }

        @Override
        public void onHeartBeatSuccess() {
        }
    };

    public Paint paint = new Paint();


    @Override
    public String getUploadUrl() {
        return screenUrl;
    }

    @Override
    public String getDownloadUrl() {
        return screenUrl;
    }

    public BaseRtmpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run after super, because initView sets mListener and mHistoryPoints, which the
        // rest of the view relies on. The input mode starts at 1.
        init(context);
    }

    private void init(Context context) {
        LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
        initView(context);
        ccallJava = new CcallJava();
        mCurrentInputMode = 1;
    }

    /**
     * Empty or null input URL leaves the mapping state unchanged. Otherwise the mode becomes 4.
     * Without a mapping version the mapping is applied through setButtonMapping; with a version,
     * the event map is used.
     */
    private void initButtonMappings(String mInputUrl) {
        if (TextUtils.isEmpty(mInputUrl)) {
            return;
        }
        mCurrentInputMode = 4;
        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(mInputUrl);
        mappingVersion = buttonMappingUtil.getVersion();
        if (TextUtils.isEmpty(mappingVersion)) {
            setButtonMapping(buttonMappingUtil.getButtonMapping());
        } else {
            mappingEventMap = buttonMappingUtil.getMappingEventMap();
            // Keys 999, 998 and 993 hold the left stick, right stick and direction pad. A missing
            // key leaves the field null, and later use has to check for that.
            mTrackBallL = mappingEventMap.get(999);
            mTrackBallR = mappingEventMap.get(998);
            buttonDirection = mappingEventMap.get(993);

            if (mTrackBallL != null) {
                // A zero radius on the left stick gets a default of rx 0.1 and ry 0.18. Only exact
                // zero is replaced; negative values are kept.
                if (mTrackBallL.rx == 0.0F) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1F;
                }
                if (mTrackBallL.ry == 0.0F) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18F;
                }
            }
            if (mTrackBallR != null) {
                float RJSpeed = mTrackBallR.sp;
                // A right-stick speed of 0 turns off right-stick movement and leaves moveSpeed at
                // its last value (0.04 at first). A nonzero speed turns movement on and becomes
                // moveSpeed, e.g. sp 0.06 gives moveSpeed 0.06.
                if (RJSpeed == 0.0F) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = RJSpeed;
                }
            }
        }
    }

    @Override
    public void setButtonMapping(ButtonMappings mButtonMappings) {
        // A null mapping is ignored, and the earlier mapping and stick fields stay in force. The
        // same defaults apply here as in initButtonMappings.
        if (mButtonMappings != null) {
            mCurrentButtonMappings = mButtonMappings;
            mTrackBallL = mCurrentButtonMappings.trackBallL;
            mTrackBallR = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;

            if (mTrackBallL != null) {
                if (mTrackBallL.rx == 0.0F) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1F;
                }
                if (mTrackBallL.ry == 0.0F) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18F;
                }
            }
            if (mTrackBallR != null) {
                float RJSpeed = mTrackBallR.sp;
                if (RJSpeed == 0.0F) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = RJSpeed;
                }
            }
        }
    }

    @Override
    public boolean setButtonMappingMode(int InputMode) {
        // The mode changes once the game has started, or while no multi-point touch is running.
        // Before the game starts with multi-point active, the call returns false and the mode is
        // kept.
        if (isGameStart || !morePointIsRun) {
            mCurrentInputMode = InputMode;
            LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
            return true;
        }
        return false;
    }

    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }


    private void initView(Context context) {
        // The listener comes from the Context only when the Context implements HmcpPlayerListener;
        // otherwise it stays unset until setHmcpPlayerListener is called.
        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        } else {
            LogUtils.e(TAG, "Notice：SDK Need Implement HmcpPlayerListenerD");
        }

        mHistoryPoints = new HashMap<>();
    }

    /**
     * 设置 HmcpPlayerListener
     *
     * @param hmcpPlayerListener {@link HmcpPlayerListener}
     */
    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener hmcpPlayerListener) {
        mListener = hmcpPlayerListener;
    }

    /**
     * 初始化关联Manager
     */
    private void initManager() {
        LogUtils.i(TAG, "====initManager====");
        // Each manager is created only once and then reused. The listener and config are set again
        // on every call, so a listener replaced later is passed on.
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
        }

        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
            mRequestManager.setHmcpSaasRequestListener(this);
            mRequestManager.setWebSocketManager(mWebSocketManager);
        }
        mRequestManager.initConfigInfo();
        mRequestManager.setHmcpPlayerListener(mListener);
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        ((MessageManager) mMessageManager).setHmcpPlayerListener(mListener);

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }

        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }

        // mCloudFileManager must not be null here, or this throws. Its observer is added on every
        // call to initManager.
        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager.getObserver());

        // cloudPlayInfo may be null, and is still passed to the request and socket managers as it
        // is.
        mRequestManager.setCloudPlayInfo(cloudPlayInfo);

        ((WebSocketManager) mWebSocketManager).setCloudPlayInfo(cloudPlayInfo);
    }


    /**
     * 注册广播监听
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        // The receiver is registered here and unregistered on detach, so the two stay paired with
        // the window lifecycle.
        registerReceiver();
    }

    /**
     * 取消广播监听
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        unregisterReceiver();
    }


    /**
     * 暂停
     */
    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(StatusCallbackUtil.getCallbackData(35, ""));
        turnOffSound();
        // The wake lock is released only if it is held, since releasing one that is not held
        // throws.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // State 5 is set before release, so the pause is recorded before teardown.
        curConnectState = 5;
        release(true);
    }

    /**
     * 重连
     *
     * @param cloudPlayTime 重连时的游戏时间
     */
    @Override
    public void restartGame(int cloudPlayTime) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(cloudPlayTime);
        }
        // Replays when mPlayerState is 3 or lower, or when queryScene(1L) is true.
        if (mPlayerState <= 3 || queryScene(1L)) {
            rePlay();
        }
        turnOnSound();
        // Reacquired only while isHeld() is true; after pauseGame has released it, this branch is
        // skipped.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public String currentStatusInfo() {
        return "mCloudId = " + mCloudId
                + "; isBackground = " + isBackground
                + "; isNetworkOk = " + isNetworkOk
                + "; currentNetType = " + currentNetType
                + "; closeStream = " + closeStream
                + "; mPlayerState = " + mPlayerState
                + "; curConnectState = " + curConnectState
                + "; curCloudServiceState = " + curCloudServiceState
                + "; mRefreshStokenCount = " + mRefreshStokenCount
                + "; mAppName = " + mAppName
                + "; mWebSocketManager = " + mWebSocketManager
                + "; mRequestManager = " + mRequestManager
                + "; mMessageManager = " + mMessageManager
                + "; mWsMessageManager = " + mWsMessageManager
                + "; ";
    }

    @Override
    public void recordLifeCycleEvent(String eventName) {
        CountlyUtil.recordEvent("12301", eventName + " ; " + currentStatusInfo());
    }

    /**
     * 进入前台
     *
     * @param cloudPlayTime 重连时的游戏时间
     */
    @Override
    public void onRestart(int cloudPlayTime) {
        recordLifeCycleEvent("onRestart");
        // Does nothing unless the stream was closed. The screenshot is shown before the replay.
        if (!closeStream) return;
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(cloudPlayTime);
        }
        showScreenShot();
        if (mPlayerState <= 3 || queryScene(1L)) {
            rePlay();
        }
    }

    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");
        // The foreground volume event is recorded only on a real return from the background,
        // before the flag is cleared.
        if (isBackground) {
            CountlyUtil.recordEvent("13425", "app back to the foreground:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        }
        isBackground = false;

        CountlyUtil.recordEvent("12040");
    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        // Does nothing unless the stream was closed. Unlike restartGame, the wake lock is acquired
        // without checking isHeld.
        if (!closeStream) return;
        LogUtils.i(TAG, "===onResume====");
        turnOnSound();
        if (null != mWakeLock) {
            mWakeLock.acquire();
        }
        RecordHelper.getsInstance().resume(getContext());
    }

    private CcallJava ccallJava;

    private HashMap<Integer, FPoint> mHistoryPoints;

}
