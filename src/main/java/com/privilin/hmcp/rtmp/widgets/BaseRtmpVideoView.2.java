package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.VolumeUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {

    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public final String GAMEPAD_CONNECTED = "startGamePad:"; //手柄连接
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:"; //手柄取消连接
    public final String GAMEPAD_STATUS_CONNECTED = "1"; //连接
    public final String GAMEPAD_STATUS_DISCONNECTED = "0"; //断开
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
    public ArrayList<Integer> fnList = new ArrayList<>();
    public boolean mTrackBallRMove = false;
    public float moveSpeed = 0.04f;
    public boolean gamepadEventDetected = false;
    public boolean mFnDown = false;
    public int mAxisStatus = 0;
    public int mAxisStatusR = 0;
    public PointCoord mHatCoord = null;
    public int pointCode = 0;
    public float mLastX = 0;
    public float mLastY = 0;
    public float mLastZ = 0;
    public float mLastRZ = 0;
    public float mLastHatX = 0;
    public float mLastHatY = 0;

    //streamer server
    public String screenUrl;
    //输入服务器
    public String mVInputUrl;
    /**
     * 获取云服务是否获取成功了
     */
    public boolean isGetCloudServiceSuccess;

    public int curCloudServiceState = 0;
    public int mWsReconnectCount = 0;

    //刷新token的原因
    public String mResfreshStokenReasons = "";
    /**
     * Retry ceiling and delay for the SaaS websocket.
     */
    final public int SAAS_WS_MAX_TIMES = 5;
    final public int SAAS_WS_DELAY = 2;

    public int mCurrentInputDevice = 0;

    public float mInternetSpeed = -1;

    public int mSelfResolutionId = -1;
    private boolean mIsAhead = false;
    private boolean SASS_SERVER_MAINTENANCE = false;
    private int currentNetType = -1;
    private float mSpeed = 0f;

    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;
    private int streamWidth = 0;
    private int streamHeight = 0;

    public float mouseX = -1.0f;
    public float mouseY = -1.0f;

    private boolean mIsAllowCompatibleIPV6 = false;

    private float[] mCutOutsHeightPercent = new float[]{0, 0};

    private boolean isExchangeControl = false;
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    private TransferHelper mTransferHelper = null;

    private int currentVolume = -1;

    public BaseRtmpVideoView(Context context) {
        super(context);
        init(context);
    }

    public BaseRtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Bound to the main looper so every case may touch views directly, whatever thread posts the
     * message.
     */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes are bare integers; a sender and this switch must agree on each value,
            // and any code not listed is ignored.
            switch (msg.what) {
                case 0:
                    // "migu".equals("master") compares two literals and is always false, so the
                    // replay depends only on player state being 3 or lower or the network having
                    // been flagged down.
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    // Set after the replay check so the check still sees the previous network
                    // state.
                    isNetworkOk = true;
                    break;
                // Releases only after cloud service was obtained; msg.obj must be non-null because
                // toString() is called on it. State 4 is set after release so release itself does
                // not observe it.
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                case 8:
                    // msg.obj must be a Float here; any other type throws ClassCastException on
                    // the main thread.
                    setScreenBrightness((Float) msg.obj);
                    break;
                case 7:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // If the input method is showing, focus moves to mHideView so the keyboard
                    // keeps its target instead of this view taking it.
                    if (mHmIMEManager.isShowInput()) {
                        mHideView.requestFocus();
                    }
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
            }
        }
    };

    /**
     * Callbacks for the instance websocket: binary frames feed screen capture, text frames go to
     * the message dispatcher.
     */
    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {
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
        public void onHeartBeatSuccess() {

        }

        // Runs on every connect, including reconnects, so recording, IME list, sensors,
        // orientation and screen monitoring are all re-sent to the new socket.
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
            // Recording stops on any disconnect, even in the background, matching the START_RECORD
            // sent on connect.
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect ====");
            // In the background no reconnect or error report happens; only the sensors are
            // stopped.
            if (!isBackground) {
                boolean isNeedRefreshStoken = isNeedRefreshStoken(1);
                String retryMsg = "";
                // The retry count is only mentioned once at least one reconnect has been tried, so
                // a first drop reports an empty retry text.
                if (mInstanceWsReconnectCount > 0) {
                    retryMsg = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
                }
                ReportBaseError reportBaseError = new ReportBaseError(code + "", reason + "," + retryMsg);
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
                // Reconnect is attempted only while the network is up; otherwise the drop is just
                // reported under a separate event.
                if (isNetworkOk) {
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                    // Skipped during server maintenance or when player state is 5.
                    if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5) {
                        if (!isNeedRefreshStoken) {
                            disconnectSocketIo(false, true, false);
                            // The count is bumped inside the delayed task, so it counts attempts
                            // actually started; the 30 ms delay lets the socket teardown above run
                            // first.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInstanceWsReconnectCount++;
                                    connectWsServer(screenUrl);
                                }
                            }, 30);
                        } else {
                            // When a token refresh is needed, state is reset and the refresh
                            // itself drives reconnection instead of a direct retry.
                            resetState();
                            CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken ,retry max time:" + Constants.WS_RETRY_MAX_TIMES);
                            disconnectSocketIo(false, true, false);
                            refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                            LogUtils.d(TAG, "refresh token");
                        }
                    }
                } else {
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(reportBaseError));
                }
            }
            // Sensors are stopped on every disconnect, pairing with initSensor in onConnect.
            stopSensor();
        }
    };

    public Paint paint = new Paint();


}
