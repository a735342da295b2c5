package com.privilin.hmcp.rtc.widgets;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public boolean isGetCloudServiceSuccess;

    public BaseRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private boolean isExchangeControl = false; //主控端反控默认false

    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    private TransferHelper mTransferHelper = null;

    //方向键事件反馈
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    //左摇杆事件
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    //右摇杆事件
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    //右摇杆事件是否推到尽头
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    //摇杆事件反馈
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    //绝对坐标事件反馈
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    //多指事件反馈
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    //键盘方向按键控制模式
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";
    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
    public PointCoord mTrackBallRZ = new PointCoord();
    //十字键
    public PointCoord buttonDirection = null;//表示方向，记录十字键现在正在那个方位
    //缓存手柄事件与功能按键Map<KeyCode,Description>
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    //缓存功能按键类型与功能按键Map<KeyEventType:FnKey,Description>
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    //缓存功能按键F1,F3
    public ArrayList<Integer> fnList = new ArrayList();
    //是否手柄 右摇杆以及滑动（上下左右）模式
    public boolean mTrackBallRMove = false;
    //鼠标步进距离
    public float moveSpeed = 0.04f;

    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";
    public boolean gamepadEventDetected = false;

    public boolean mFnDown = false;

    /**
     * Left stick mode: 0 means up/down mode, 1 means drag mode.
     */
    public int mAxisStatus = 0; //表示当前的左手柄是上下模式还是拖动模式，0为上下，1为拖动
    public int mAxisStatusR = 0; //表示当前的右手柄是上下模式还是拖动模式，0为上下，1为拖动
    public PointCoord mHatCoord = null;

    public int pointCode = 0;
    public float mLastX = 0;
    public float mLastY = 0;
    public float mLastZ = 0;
    public float mLastRZ = 0;
    public float mLastHatX = 0;
    public float mLastHatY = 0;

    public int curCloudServiceState = 0;
    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";//RTC refreshStoken reasons
    /**
     * Saas websocket reconnect limits: at most 5 attempts, with a delay value of 2.
     */
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;

    public int mCurrentInputDevice = 0; //当前手柄类型

    /**
     * -1 means the downlink speed has not been measured yet.
     */
    public float mInternetSpeed = -1; //网络下行测速
    public int mSelfResolutionId = -1; //记录当前视频分辨率画质

    private boolean mIsAhead = false;
    private boolean SASS_SERVER_MAINTENANCE = false; //SASS服务维护标志位

    private int currentNetType = -1;
    private float mSpeed = 0.0f; //保存下行速率

    public int SHOW_MOUSE_TIME = 500;

    public boolean morePointIsRun = false;

    public Paint paint = new Paint();

    private int streamWidth = 0;
    private int streamHeight = 0;


    /*鼠标光标横坐标*/
    public float mouseX = -1;
    /*鼠标光标纵坐标*/
    public float mouseY = -1;
    /*消除V6兼容性*/
    private boolean mIsAllowCompatibleIPV6 = false;
    private boolean sendStopIMEOneShot = false;

    public String screenUrl;
    public String mVInputUrl;
    /*挖孔屏高度*/
    private float[] mCutOutsHeightPercent = {0, 0};

    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 replays only while the player state is 3 or lower or the network
                    // was marked down; either way the network flag is set back to true afterwards.
                    if (mPlayerState <= 3 || !isNetworkOk) {
                        // This condition compares two fixed literals, so it is always true and
                        // rePlay() runs whenever the outer check passes.
                        if (!"migu".equals("master")) {
                            rePlay();

                        }
                    }
                    isNetworkOk = true;
                    break;

                case 1:
                    release(true);
                    break;

                case 4:
                    reconnection();
                    break;
                // Message 222 releases with the message object's text as the reason, so msg.obj
                // must be non-null; it does nothing unless cloud service setup succeeded, and then
                // forces player state 4.
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }

                    break;
                case 7:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // If the input method is showing when the first frame arrives, focus moves to
                    // the hidden view so typing keeps going there instead of to the video view.
                    if (mHmIMEManager.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 10:
                    hideScreenShot();
                    break;
                case 8:
                    setScreenBrightness((Float) msg.obj);
                    break;
                case 11:
                    if (!isAudioMute) {
                        turnOnSound();
                    }
                    turnOnVideo();
                    CountlyUtil.recordEvent("13063", "op5 reconnect, turn on video");
                    if (cloudPlayInfo != null) {
                        cloudPlayInfo.isTurnOnVideoSuccess = true;
                    } else {
                        LogUtils.d(TAG, "cloudPlayInfo == null,can't set isTurnOnVideoSuccess");
                    }
                    // There is no break here on purpose: message 11 falls through into case 22, so
                    // every reconnect that turns video back on also records the current media
                    // volume.
                    isReconnectStream = false;
                    // 继续执行音量记录
                case 22:
                    /*记录当前音量*/
                    CountlyUtil.recordEvent("13425", "volume change:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
                    break;
            }
        }
    };


    /**
     * Binary frames go to screen capture handling and text frames to the message dispatcher; clock
     * and heartbeat callbacks are ignored.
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
        public void onFirstDiffClockSuccess(long avgDiff) {

        }

        @Override
        public void onClockDiffChange(long lastDelta, int clockDiffUse) {

        }

        @Override
        public void onHeartBeatSuccess() {

        }

        @Override
        public void onConnect(boolean isReconnect) {
            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2InstanceWsServer, screenUrl=" + screenUrl + "isReconnect=" + isReconnect);
            LogUtils.i(TAG, "====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            // Recording starts on each connect, including reconnects, and RecordHelper is stopped
            // again in onDisconnect.
            sendWsMessageRecord("START_RECORD");
            //请求键盘布局
            requestIMEList();
            initSensor();
            // Orientation is sent right after connecting so the server picks the layout for the
            // current screen direction.
            sendScreenOrientation(); //通知服务端不同方向切换正确的布局
            registerScreenMonitor();
        }

        @Override
        public void onDisconnect(int code, String reason, boolean showPrompt) {
            LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2InstanceWsServer, screenUrl=" + screenUrl + "reason=" + reason + "showPrompt=" + showPrompt);
            //stop record
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect====");
            // The token refresh decision is taken before any state is reset, so it reflects the
            // connection as it was when it dropped.
            boolean isNeedRefreshStoken = isNeedRefreshStoken(1);
            // The reconnect counter only adds a reason suffix after at least one retry; on the
            // first drop the reason is reported as is.
            String tmpReason = mInstanceWsReconnectCount > 0 ? String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount) : "";
            ReportBaseError errorReport = new ReportBaseError(code + "", reason + "," + tmpReason);
            /*应用在后台时不上报断开原因*/
            if (!isBackground) {
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(errorReport));

                if (isNetworkOk) {
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                    // No reconnect is attempted during server maintenance or when either state is
                    // 5.
                    if (!SASS_SERVER_MAINTENANCE && (mPlayerState != 5 && mCurrentState != 5)) {
                        if (isNeedRefreshStoken) {
                            resetState();
                            CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                            // The socket is torn down before the token refresh so the refresh
                            // starts from a disconnected state.
                            disconnectSocketIo(false, true, false);
                            refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                            LogUtils.d(TAG, "refresh token");
                        } else {
                            disconnectSocketIo(false, true, false);
                            // The retry runs 30 ms later on mHandler, and the count is raised
                            // inside the runnable, so it counts attempts actually started; nothing
                            // here caps the count.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInstanceWsReconnectCount++;
                                    connectWsServer(screenUrl);
                                }
                            }, 30);
                        }
                    }

                } else {
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(errorReport));
                }
            }
            // The sensor is stopped on every disconnect, whatever branch ran, matching
            // initSensor() in onConnect.
            stopSensor();
        }
    };

    private int mClockDiffUse = 0;

    private int currentVolume = -1;
}
