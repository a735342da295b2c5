package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
    public String mVInputUrl;
    public String screenUrl;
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
    /**
     * Unlike the other coordinates, mTrackBallRZ starts as a non-null object.
     */
    public PointCoord mTrackBallL = null, mTrackBallR = null, mTrackBallRZ = new PointCoord(), buttonDirection = null;
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    public ArrayList<Integer> fnList = new ArrayList<Integer>();
    public boolean mTrackBallRMove = false;
    public float moveSpeed = (float) 0.04;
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
    public int curCloudServiceState = 0;
    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";
    /**
     * The websocket retry limit is 5 and the delay value is 2.
     */
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;
    public int mCurrentInputDevice = 0;
    public float mInternetSpeed = -1.0F;
    public int mSelfResolutionId = -1;
    private boolean mIsAhead = false;
    private boolean SASS_SERVER_MAINTENANCE = false;
    private int currentNetType = -1;
    private float mSpeed = 0.0F;
    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;
    private int streamWidth = 0;
    private int streamHeight = 0;
    public float mouseX = -1.0F;
    public float mouseY = -1.0F;
    private boolean mIsAllowCompatibleIPV6 = false;
    private boolean sendStopIMEOneShot = false;
    /**
     * There are two cut-out height fractions, and both start at 0.
     */
    private float[] mCutOutsHeightPercent = new float[]{0.0F, 0.0F};
    private boolean isExchangeControl = false;
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    private TransferHelper mTransferHelper = null;
    private int currentVolume = -1;

    /**
     * Messages are handled on the main looper, so the view and focus calls below run on the UI
     * thread whichever thread sends the message.
     */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A replay happens only when the player state is 3 or lower or the network was
                    // marked lost. The flag is then set back to true in every case, so one message
                    // ends the lost-network state.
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
                case 7:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // On the first frame the view takes focus, but if the input method is already
                    // showing, focus goes to the hidden view so key input keeps going to the input
                    // method.
                    if (mHmIMEManager.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 8:
                    setScreenBrightness(((Float) msg.obj).floatValue());
                    break;
                case 10:
                    hideScreenShot();
                    break;
                // There is no break at the end of this case, so after video and sound are restored
                // it falls into case 22 and also reports the current volume. Adding a break would
                // drop that report.
                case 11:
                    if (!isAudioMute) {
                        turnOnSound();
                    }
                    turnOnVideo();
                    CountlyUtil.recordEvent("13063", "op5 reconnect, turn on video");
                    // The static play info may be null here. The success flag is set only when it
                    // exists; otherwise the case just logs and goes on.
                    CloudPlayInfo playInfo = IjkVideoView.cloudPlayInfo;
                    if (playInfo != null) {
                        playInfo.isTurnOnVideoSuccess = true;
                    } else {
                        LogUtils.d(TAG, "cloudPlayInfo == null,can't set isTurnOnVideoSuccess");
                    }
                    isReconnectStream = false;
                    // 继续执行下一分支，上报当前音量
                case 22:
                    CountlyUtil.recordEvent("13425",
                            "volume change:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
                    break;
                // This release runs only after the cloud service request has succeeded. msg.obj
                // must be non-null because its text is passed as the release argument, and the
                // player state then becomes 4.
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler =
            new WebSocketManager.SimpleInstanceConnectionHandler() {

                // The record command is sent first, then the rest of the setup. The sensors
                // started here are stopped again in onDisconnect.
                @Override
                public void onConnect(boolean bReconnect) {
                    LogUtils.e(WebSocketConnection.TAG,
                            "onConnect connect2InstanceWsServer, " + "screenUrl=" + screenUrl + "isReconnect=" + bReconnect);
                    LogUtils.i(TAG, "====connectWsServer onConnect Success====");
                    CountlyUtil.recordEvent("12402");
                    sendWsMessageRecord("START_RECORD");
                    requestIMEList();
                    initSensor();
                    sendScreenOrientation();
                    registerScreenMonitor();
                }

                @Override
                public void onHeartBeatSuccess() {
                }

                @Override
                public void onTextMessage(String textMessage) {
                    wsServerMessageDispatcher(textMessage);
                }

                @Override
                public void onMessage(byte[] buffer, boolean binary) {
                    notifyCapScreen(buffer);
                }

                @Override
                public void onDisconnect(int code, String reason, boolean showPrompt) {
                    LogUtils.e(WebSocketConnection.TAG,
                            "onDisconnect connect2InstanceWsServer, " + "screenUrl=" + screenUrl + "reason=" + reason + "showPrompt=" + showPrompt);
                    RecordHelper.getsInstance().stop();
                    LogUtils.i(TAG, "==== connectWsServer onDisconnect====");
                    // The refresh decision is read once, before any of the checks below, so every
                    // branch uses the same answer.
                    boolean refresh_stoken = isNeedRefreshStoken(1);
                    String ws_reinfo = "";
                    // On the first disconnect the count is 0 and the retry text stays empty. With
                    // a count of 2 the text reads "第 2 次重连失败".
                    if (mInstanceWsReconnectCount > 0) {
                        ws_reinfo = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
                    }
                    ReportBaseError reportBaseError = new ReportBaseError(code + "", reason + "," + ws_reinfo);
                    // While in the background, nothing is reported and no reconnect or token
                    // refresh is tried. Only the sensors are stopped.
                    if (!isBackground) {
                        CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
                        if (isNetworkOk) {
                            ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                            CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                            // A reconnect or token refresh is skipped during server maintenance or
                            // when either the player state or the current state is 5.
                            if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5
                                    && mCurrentState != 5) {
                                // When a token refresh is needed, state is reset and the socket is
                                // closed before refreshStoken runs, so the new connection starts
                                // from a reset state.
                                if (refresh_stoken) {
                                    resetState();
                                    CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                                    disconnectSocketIo(false, true, false);
                                    refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                                    LogUtils.d(TAG, "refresh token");
                                } else {
                                    disconnectSocketIo(false, true, false);
                                    // The retry count goes up inside the delayed task, so it
                                    // counts only attempts that actually start, 30 ms after the
                                    // socket is closed.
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
                            CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(reportBaseError));
                        }
                    }
                    // The sensors are stopped on every disconnect, whichever branch ran above.
                    stopSensor();
                }

                @Override
                public void onClockDiffChange(long diffTime, int clockDiffUse) {
                }

                @Override
                public void onFirstDiffClockSuccess(long firstDiffClockTime) {
                }
            };

    private int mClockDiffUse = 0;

    public Paint paint = new Paint();

    /**
     * init runs after the parent constructor, so the fields above are already set when it reads
     * them.
     */
    public BaseRtcVideoView(Context context) {
        super(context);
        init(context);
    }
}
