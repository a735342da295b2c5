/*
 * Runs one cloud-play session over WebRTC inside a video view. Play calls fill in session settings
 * and send a service request through the request manager. Server operation messages reach
 * handleMessage, and stream details go through playPreparation and syncSpeedVsPlay to start2Play,
 * which starts the RTC stream and opens the input, screen and transfer websockets. Touch, key,
 * gamepad and joystick input become text commands such as "mouse:1:0.5000,0.2500", sent over the
 * RTC data-channel input device when it is enabled and over the instance websocket otherwise. The
 * fields mPlayerState, curConnectState and curCloudServiceState, together with a set of
 * CountDownTimer tasks, decide when lifecycle callbacks and network changes release, refresh or
 * replay the session.
 */
package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.view.MotionEventCompat;
import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.CommonPayloadData;
import com.privilin.hmcp.beans.CommonPayloadDataQueues;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.KeepAlivePayload;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PauseServicePayloadData;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.ReportScreenUrl;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.StateChangePayload;
import com.privilin.hmcp.beans.StateChangePayloadData;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.beans.WebRtcInfo;
import com.privilin.hmcp.business.GetCloudImeTransaction;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnRequestAliveListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.DevDebugManager;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.utils.Utils;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.HmDCDevice;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;
import org.webrtc.privilin.HmDataChannelManager;
import org.webrtc.privilin.HmFrameDelayInfo;
import org.webrtc.privilin.HmInput;
import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * State values used throughout: mPlayerState is 0 while preparing, 3 once the first frame arrives,
 * 4 after an error or prompt, 5 at game over, -2 while queued and -3 during an interval wait.
 * curConnectState 5 means the host paused or stopped the view. resetState, beginReconnect and
 * playPreparation never overwrite a 5, so only restartGame and onRestart clear it. Most refresh
 * and reconnect paths stop early while it is 5.
 */
public class BaseRtcVideoView extends IjkVideoView {


    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    /**
     * Built by initButtonMappings when the server sends a mapping JSON. Its version string decides
     * whether key handling uses processKey (no version) or processKey2 (versioned map).
     */
    public ButtonMappingUtil buttonMappingUtil;
    /**
     * Pending release timer for the left trackball. processJoystickInput replaces it each time the
     * left stick returns to centre.
     */
    public TrackBallTask mTrackBallTask;
    /**
     * Non-null only while a DpadTimer runs. startDpadTimer creates a new one only when this is
     * null, and cleanDpadTimer cancels it and clears it.
     */
    public DpadTimer dpadtimer;
    /**
     * Last point written by DpadTimer.onTick. clearMapModeEvent("dpadDirection") sends a move and
     * an up at this point to release the direction pad before a multi-point macro.
     */
    public FPoint dpadPoint;

    /**
     * Delays the release of the left-stick touch. When the stick returns to centre,
     * processJoystickInput sends a move, sets mAxisStatus to ACTION_UP_TYPE (2) and starts this
     * task. If the stick moves again before the task finishes, mAxisStatus becomes
     * ACTION_DOWN_TYPE, so onFinish sends nothing and the touch stays pressed without a second
     * down.
     */
    public class TrackBallTask extends CountDownTimer{

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The up is sent only while the status is still "up pending". Without this check, a
            // stick pushed again during the delay would lift the finger it is still using.
            if(mAxisStatus == ACTION_UP_TYPE){
                sendMotionEvent(ACTION_UP_TYPE,mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0, 0,mTrackBallL);
                mAxisStatus = ACTION_DEFAULT_TYPE;
            }
        }
    }

    /**
     * Type ids for startTimer. Each id owns one field, and starting a type cancels that type's
     * previous timer first.
     */
    private static final int REFRESH_STOKEN_TASK = 0;
    private static final int TIME_OUT_TASK = 2;

    /**
     * Absolute view size taken from the play bundle and forwarded in playRequest. A value of 0
     * means not set, and the size is reported to analytics only when both values are non-zero.
     */
    private int mViewResolutionWidth;
 //保存所在view的分辨率
    private int mViewResolutionHeight;

    private int mClockDiffUse = 0;
//客户端时间-服务器的时间等于差值，当本地时间使用的时间戳时用此值进行时间校准

    private boolean isExchangeControl = false;
    /**
     * Set from the stream data's supportLiving flag by setSupportLiving. It goes back to UNKNOWN
     * on token refresh, download-only replay, reconnection and resolution switch, and
     * getLivingCapabilityStatus returns it unless the codec check decides first.
     */
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    private float mSpeed = 0f;
    /**
     * -1 means the app gave no speed. playRequest sends max(mBitRate, (int) mInternetSpeed) as
     * "bitRate", so with mBitRate 0 and a speed of 8.7 the request carries 8.
     */
    public float mInternetSpeed = -1.0F;
    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    public int mDecodeTimePeriod;
    public int mFPSPeriod;

    public Paint paint = new Paint();

    /**
     * Callbacks for the screen websocket (TYPE_INSTANCE_WS_SERVER), which connectWsServer passes
     * to the websocket manager. Text frames go to wsServerMessageDispatcher and binary frames to
     * notifyCapScreen. A disconnect either refreshes the token or reconnects after a short delay.
     */
    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler =
            new WebSocketManager.SimpleInstanceConnectionHandler() {

                // On connect the order is: start recording, ask for the IME list, start sensors,
                // send the screen orientation, then register the screen monitor. This way
                // orientation and sensor data go out only on a connected socket.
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
                    // Binary frames on this socket carry screen-capture bytes and are all passed
                    // on unchanged.
                    notifyCapScreen(buffer);
                }

                // Decision on disconnect: recording stops first. In the background only analytics
                // are skipped and the sensors stop. In the foreground with no network, one
                // analytics event is recorded. With network up, no maintenance, no game over and
                // mCurrentState not 5, the handler either refreshes the token or reconnects the
                // same screenUrl 30 ms later.
                @Override
                public void onDisconnect(int code, String reason, boolean showPrompt) {
                    LogUtils.e(WebSocketConnection.TAG,
                            "onDisconnect connect2InstanceWsServer, " + "screenUrl=" + screenUrl + "reason=" + reason + "showPrompt=" + showPrompt);
                    RecordHelper.getsInstance().stop();
                    LogUtils.i(TAG, "==== connectWsServer onDisconnect====");
                    // Computed before the branches so the retry decision uses the counters as they
                    // stand at disconnect time. Argument 1 selects the screen-socket counter,
                    // while the input socket uses 0.
                    boolean refresh_stoken = isNeedRefreshStoken(1);
                    String ws_reinfo = "";
                    // The retry note is added only after a failed reconnect. On the first drop
                    // mInstanceWsReconnectCount is 0 and the reason text ends with a bare comma.
                    if (mInstanceWsReconnectCount > 0) {
                        ws_reinfo = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
                    }
                    ReportBaseError reportBaseError = new ReportBaseError(code + "", reason + "," + ws_reinfo);
                    if (!isBackground) {
                        CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
                        if (isNetworkOk) {
                            ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                            CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                            // mPlayerState 5 or a maintenance flag both mean the session should
                            // not come back, so no reconnect or refresh starts.
                            if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER
                                    && mCurrentState != 5) {
                                if (refresh_stoken) {
                                    resetState();
                                    CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                                    disconnectSocketIo(false, true, false);
                                    refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                                    LogUtils.d(TAG, "refresh token");
                                } else {
                                    // The counter grows inside the posted runnable, so it counts
                                    // attempts actually started. The input socket handler instead
                                    // increments before posting.
                                    disconnectSocketIo(false, true, false);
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
                    // Runs on every path, including background and no-network, so sensor updates
                    // never go to a closed socket.
                    stopSensor();
                }

                @Override
                public void onClockDiffChange(long diffTime, int clockDiffUse) {
                }

                @Override
                public void onFirstDiffClockSuccess(long firstDiffClockTime) {
                }
            };
    /**
     * Counts access reconnect attempts. beginReconnect increments it, onResponse(2) resets it to 0
     * after a heartbeat succeeds, and onResponse(-1) stops retrying once it reaches
     * MAX_CONNECT_WS_SERVER_COUNT.
     */
    public int mWsReconnectCount = 0;

    /**
     * A point in normalized screen coordinates, where 0..1 spans the rendered video.
     * sendMotionEvent clamps both values into that range before sending.
     */
    public static class FPoint {
        public float x;
        public float y;

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public FPoint() {
        }

        /**
         * Exact float comparison. calculateUpPointerSpecial relies on it to see whether the lift
         * position differs from the last recorded move.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof FPoint) {
                FPoint fPoint = (FPoint) o;
                return this.x == fPoint.x && this.y == fPoint.y;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }

    }
    /**
     * Set by play(Bundle) and used once by the first input-socket connect, which then sends the
     * IME stop command and clears the flag. Later reconnects of the same session skip that
     * command.
     */
    private boolean sendStopIMEOneShot = false;
    /**
     * Forwarded to the service request in playRequest. play(Bundle) replaces it with the bundle
     * value, which Bundle.getFloatArray returns as null when "cutOutHeightPercent" is absent.
     */
    private float[] mCutOutsHeightPercent = new float[]{0.0F, 0.0F};
 //刘海屏展示的百分比,范围为【0,1】

    public class ReconnectAccess extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Runs when the delay armed by reconnectAccess (2000 ms) runs out.
            beginReconnect();
        }
    }


    /**
     * Its onFinish asks for a cloud service again with getCloudService(0, 1), unless the game is
     * over, the view is stopped, or an op4.5 arrived without op5.
     */
    private RefreshStokenTask mRefreshStokenTask;
//自动刷新stoken任务

    private TimeOutTask mTimeOutTask;


    /**
     * Armed by op62 (op4.5) for Constants.FIRST_FRAME_TIMEOUT. A valid op5 clears it through
     * cleanTimer.
     */
    private WaitOperationFive mWaitOperationFive;

    /**
     * Timeout for the second stage of a pooled restart. If control was not taken when it expires,
     * the stream is torn down by rePreparation and a fresh cloud service is requested.
     */
    public class WaitOperationFive extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public WaitOperationFive(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // After game over nothing is re-requested, because the server has already ended the
            // session.
            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }
            if (!isGetContron) { // 是否取得操作权
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                // rePreparation stops the stream and all sockets and resets the connect states, so
                // the coming service answer starts from a clean state.
                rePreparation();
                if (mRequestManager != null) {
                    mRequestManager.getReCloudServiceRequestV2();
                }
            }
        }

    }


    /**
     * Replaced on each reconnectAccess call with a delay, and cancelled by cleanTimer and
     * cancelRefreshStokenTask but not by cleanTimerNoAccess.
     */
    private ReconnectAccess mReconnectAccess;

    private static final int RTC_CONNECT_TIMEOUT_ERROR = -2;
//websocket 超时后本地自动重连

    // 重连机制
    private static final int RECONNECT_ACCESS = 1;
    /**
     * Type id for startTimer, next to REFRESH_STOKEN_TASK (0), RECONNECT_ACCESS (1) and
     * TIME_OUT_TASK (2).
     */
    private static final int WAIT_OPERATION_FIVE = 3;
    /**
     * Growing log of refresh causes, one "(count:reason)" entry per refresh. After two refreshes
     * it reads "(0:MediaPlayer onError)(1:Transfer Socket connect lost)". It is sent as rootCause
     * when the refresh limit is hit and cleared on the first frame.
     */
    public String mResfreshStokenReasons = "";

    /**
     * Both receivers are registered on the application context by registerReceiver and stay null
     * while unregistered. The null checks make registering and unregistering safe to repeat.
     */
    private BroadcastReceiver volumeChangeReceiver;
    private BroadcastReceiver networkReceiver;
    /**
     * Starts at -1 so the first music-volume broadcast always counts as a change.
     */
    private int currentVolume = -1;

    /**
     * Main-looper handler, so every case runs on the UI thread even when posted from timers,
     * receivers or websocket callbacks.
     */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HMCP_REPLAY:
                    // A replay is needed only when the session had not passed the playing state
                    // (any value up to 3, queue and wait states included) or the network had been
                    // down.
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    // Marking the network good after the check lets the check see the earlier
                    // offline state.
                    isNetworkOk = true;
                    break;
                case MSG_HMCP_STOP:
                    release(true);
                    break;
                // Case 4 is a plain request to reconnect, which goes through reconnection and so
                // through rePlay.
                case 4:
                    reconnection();
                    break;
                // Runs once the first frame is decoded. The view becomes visible and takes focus
                // so key events reach onKeyDown.
                case FIRST_FRAME_ARRIVAL:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // When the local IME is open, focus moves to the hidden input view so typing
                    // keeps going to the IME and not to the game.
                    if (mHmIMEManager.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                // msg.obj holds a Float, posted by sendScreenBrightness only for values in (0, 1].
                case MSG_SET_SCREEN_BRIGHTNESS:
                    setScreenBrightness(((Float) msg.obj).floatValue());
                    break;
                case MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                // Posted by onFirstFrameArrival when the stream was reconnected or the apk type is
                // 2, so video and sound come back only once a frame is showing.
                case 11:
                    if (!isAudioMute) {
                        turnOnSound();
                    }
                    turnOnVideo();
                    CountlyUtil.recordEvent("13063", "op5 reconnect, turn on video");
                    // Records in the shared play info that video was turned on, which its status
                    // code later reports.
                    CloudPlayInfo playInfo = IjkVideoView.cloudPlayInfo;
                    if (playInfo != null) {
                        playInfo.isTurnOnVideoSuccess = true;
                    } else {
                        LogUtils.d(TAG, "cloudPlayInfo == null,can't set isTurnOnVideoSuccess");
                    }
                    isReconnectStream = false;
                    // 继续执行下一分支，上报当前音量
                case MSG_VOLUME_SEND:
                    CountlyUtil.recordEvent("13425",
                            "volume change:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
                    break;
                // Posted by TimeOutTask.onFinish with the error JSON in msg.obj.
                case 222:
                    // The service is released only when one was granted, and the state moves to 4.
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

    /**
     * STATE_GAME_OVER matches mPlayerState 5.
     */
    public static final int STATE_CONNECT_PREPARED = 1;
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    public static final int STATE_SHOW_PROMPT = 4;
    public static final int STATE_GAME_OVER = 5;
    /**
     * Cloud-service progress: 0 after resetState, 2 once a service or stream data is held, 3 once
     * syncSpeedVsPlay has started streaming. playPreparation starts the stream right away only
     * when this is 2.
     */
    public int curCloudServiceState = 0;
    public boolean isGetCloudServiceSuccess;

    /**
     * Device ids passed to sendInputDevice, which reports them to the listener only when they
     * differ from mCurrentInputDevice.
     */
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
  //遥控器输入类型
    public static final int INPUT_DEVICE_KEY_MOUSE = 0x02;
   //鼠标键盘输入类型
    public static final int INPUT_DEVICE_NONE = 0;
   //无输入
    public static final int INPUT_DEVICE_GAMEPAD = 3;
  //手柄输入类型
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;
  //虚拟手柄输入类型

    public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
 //实体
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
 //虚拟遥控器
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;
    /**
     * The last device reported to the listener. Repeated events from the same device do not call
     * onInputDevice again.
     */
    public int mCurrentInputDevice = 0;
   //当前输入类型
    public int mCurrentInputMode;
    /**
     * Old-style fixed-button mapping, used when mappingVersion is empty. setButtonMapping also
     * reads its trackball and direction coordinates.
     */
    public ButtonMappings mCurrentButtonMappings;

    /**
     * Versioned mapping keyed by key code. 999, 998 and 993 hold the left trackball, right
     * trackball and direction pad. Fn combinations use fnKey * 1000 + key, so Fn code 102 plus key
     * 96 is stored under 102096.
     */
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    /**
     * Touches still held through the mapping, kept so sendMorePointEvent can lift them before a
     * macro. Plain buttons store a ready up command under the x and y text joined, and sticks and
     * pads store entries under their mode names.
     */
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    /**
     * Up commands for keys pressed through sendMappingEvent, keyed by the (possibly Fn-combined)
     * key code. cleanFnModeMapEvent and sendMorePointEvent use it to release them.
     */
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    /**
     * The same strings appear as literals elsewhere, for example "startGamePad:" in
     * sendMessageToInstance and "trackBallL" in cacheModeMapEvent. Changing a constant does not
     * change those uses.
     */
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
     * isGamePad checks these vendor and product id pairs before falling back to the USB HID
     * interface class.
     */
    public static final GamePadId[] __GAME_PAD_LIST = {
            new GamePadId(0x20BC, 0x5500),             //PS3DualShock
    };
    /**
     * True once "startGamePad:" has gone to the instance. Key and joystick handlers send it lazily
     * on the first gamepad event when onInstanceConnected did not find a joystick.
     */
    public boolean gamepadEventDetected = false;
    public static final int CLICK_BUTTON_REPLAY = 4;
    public static final int CLICK_BUTTON_NOINPUT = 6;
    public static final int FIRST_FRAME_ARRIVAL = 7;
    public static final int FRAME_COVER_OFF = 11;
    /**
     * A forwarded message whose payload has status 200 makes forwardMessageToApplication report a
     * virtual gamepad as the input device.
     */
    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;
    /**
     * Same value as the mHmcpHandler case that TimeOutTask posts.
     */
    public static final int TIMER_RUN = 222;
    /**
     * Left and right stick anchors from the mapping. Null means that stick is not mapped, and both
     * are reset each time a mapping loads.
     */
    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
    public PointCoord mTrackBallRZ = new PointCoord();
    public PointCoord mHatCoord = null;
    public PointCoord buttonDirection = null;
 //方向盘
    public static final int GAMEPAD_MODE_NONE = 1;
    /**
     * Values for mCurrentInputMode. processJoystickInput handles only MAP and NONE, and key
     * handling checks only MAP.
     */
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;
/* 模拟方向盘模式 */
    public static final int ACTION_DEFAULT_TYPE = 0;
    /**
     * Action codes written into "mouse:%d:x,y": 1 down, 2 up, 3 move. ACTION_DEFAULT_TYPE (0)
     * marks an idle stick in mAxisStatus.
     */
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    /**
     * 多点触摸
     */
    public static final int MORE_POINT_END_TYPE = 0;
    /**
     * Values with the same meaning as PointCoord2.keyType, which MorePointThread.processMorePoint
     * switches on: 0 lift, 1 press and slide, 2 tap in place, 3 slide then tap.
     */
    public static final int MORE_POINT_MOVE_TYPE = 1;
    public static final int MORE_POINT_CLICK_TYPE = 2;
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;
    /**
     * Keys for the play bundle. play(Bundle) and playRequest use string literals with the same
     * text, not these constants.
     */
    public static final String INPUT_URL = "inputUrl";
//websocket服务地址
    public static final String SCREEN_RESOLUTION = "screenResolution";
//视频流分辨率（“宽x高”），如:1280x720
    public static final String SCREEN_SHOT_URL = "screenShotUrl";
//截屏上传地址
    public static final String PAY_STR = "payStr";
    public static final String CID_DATA = "encryption";
    public static final String PAY_PROTO_DATA = "protoData";
    public static final String ARCHIVED = "archived";
    public static final String ARCHIVE_FROM_USER_ID = "archiveFromUserId";
    public static final String ARCHIVE_FROM_BID = "archiveFromBid";
    public static final String CLIENT_PROVINCE = "clientProvince";
//客户端所在省
    public static final String CLIENT_CITY = "clientCity";
//客户端所在市
    public static final String CLIENT_ISP = "clientISP";
//客户端所在运营商
    public static final String PRIORITY = "priority";
//排队优先级
    public static final String NO_INPUT_LIMIT_TIME = "noInputLimitTime";
    public static final String IS_SHOW_TIME = "isShowTime";
    public static final String PLAY_TIME = "playTime";
    public static final String BAND_WIDTH_PEAK = "bandWidthPeak";
    public static final String BAND_WIDTH_PERIOD = "bandWidthPeriod";
    public static final String DECODE_TIME_PERIOD = "decodeTimePeriod";
    public static final String FPS_PERIOD = "fpsPeriod";
    public static final String VERTICAL_BACKGROUND = "verticalBackground";
    public static final String ALLOW_COMPATIBLE_IPV6 = "allowCompatibleIpv6";
    public static final String VIEW_RESOLUTION_WIDTH = "viewResolutionWidth";
    public static final String VIEW_RESOLUTION_HEIGHT = "viewResolutionHeight";
    public static final String C_ID = "cid";
    public static final String USER_ID = "userid";
    public static final String TIPS_MSG = "message";
    public static final String APP_NAME = "appName";
    public static final String APP_CHANNEL = "appChannel";
    public static final String APP_ID = "appId";
    public static final String ORIENTATION = "orientation";
    public static final String EXTRA_ID = "extraId";
    public static final String C_TOKEN = "cToken";
    private static final boolean IS_RECORD_LIFE_CYCLE_EVENT = true;
//是否记录生命周期事件
    public static final int MSG_HMCP_REPLAY = 0;
    /**
     * Ids handled by mHmcpHandler. Only REPLAY, STOP, brightness, hide screenshot and volume have
     * cases there.
     */
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;
    public static final int MSG_VOLUME_SEND = 22;
    /**
     * onResponse(-1) allows this many access reconnects before it shows the timeout error.
     */
    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;
    /**
     * Orientation taken from the play bundle. Layout and input use mOrientation, which
     * setOrientationInit sets.
     */
    public ScreenOrientation screen;
    /**
     * Last stick and hat values sent in GAMEPAD_MODE_NONE. processJoystickInput sends a gamepad
     * command only when one of them changes.
     */
    public float mLastX = 0.0F;
    public float mLastY = 0.0F;
    public float mLastZ = 0.0F;
    public float mLastRZ = 0.0F;
    public float mLastHatX = 0.0F;
    public float mLastHatY = 0.0F;
    /**
     * Key code (994–997) of the hat direction currently pressed in versioned mapping mode. 0 means
     * none, and mappingProcessDpad releases it before pressing another.
     */
    public int pointCode = 0;
    /**
     * Left-stick touch state: 0 idle, 1 pressed, 2 lift pending on TrackBallTask. mAxisStatusR
     * tracks the right stick the same way without a delay.
     */
    public int mAxisStatus = 0;
    public int mAxisStatusR = 0;
    /**
     * mFnDown is true while at least one Fn key is held. fnList keeps the held Fn codes in press
     * order, and processKey2 searches it from the newest.
     */
    public boolean mFnDown=false;
    public ArrayList<Integer> fnList = new ArrayList<Integer>();
    /**
     * Running only while the right stick is off centre in mTrackBallRMove mode. sendTrackBallRMove
     * creates, updates and stops it.
     */
    public TrackBallRMoveThread moveThread;
    /**
     * Distance the swipe point moves per 80 ms step at full stick deflection. A mapping sp value
     * replaces it.
     */
    public float moveSpeed = (float) 0.04;
    /**
     * True when the right-stick mapping has a non-zero sp, which turns the stick into a repeating
     * swipe (TrackBallRMoveThread) instead of a fixed-offset touch.
     */
    public boolean mTrackBallRMove = false;
    /** 手柄键盘相关  **/
    public String mInstanceIP;
    /**
     * Session connection details. playPreparation or playForTesting fill them in, and start2Play
     * and the socket helpers read them.
     */
    public String mToken;
    public String mRoomId;
    public String mCoTurnUrl;
    public String mSignalUrl;
    public String mSignalV2Url;
    public UserInfo mUserInfo;
    public String mVInputUrl;
    /**
     * Also serves as the upload and download URL (getUploadUrl and getDownloadUrl) and as the
     * transfer server address.
     */
    public String screenUrl;
    public String screenResolution;
    /**
     * Empty for old-style mappings. That selects processKey and the fixed hat directions in
     * mappingProcessDpad.
     */
    public String mappingVersion;
    private String mProtoData;
    private String mPayStr;
    public String encryption;
    public static final String JSON_TAG_DATA = "data";
    public static final String JSON_TAG_ERROR_CODE = "errorCode";
    public static final String JSON_TAG_ERROR_MESSAGE = "errorMsg";

    public static final String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";
    public static final String JSON_TAG_MESSAGE = "msg";
    public static final String JSON_TAG_STATUS = "status";
    private static final int DELAY_TIME_TO_REFRESH_STOKEN = 5000;

    public static final String JSON_TAG_OPERATION = "operation";
    /**
     * Stream size parsed from the resolution "WxH" in playPreparation. onMeasure uses it in
     * portrait, and 0 means unknown.
     */
    private int streamHeight = 0;
    private int streamWidth = 0;
    /**
     * Set in start2Play only for the first service of a session. Scene stop and timeout messages
     * report the seconds elapsed since it.
     */
    private long startPlayTime;
//统计当前房间的时间

    private int mPriority;
//排队优先级
    private int mNoInputLimitTime;
//无操作的申言时长
    private boolean mArchived;
    private String mArchiveFromUserId;
    private String mArchiveFromBid;

    public String mAppName;
    private String mAppChannel;
    private int mAppId;
    private String mUid;
    private String mExtraId;
    private IntentExtraData mExtraData;
    private String mAction;
//从哪个页面跳转过来
    private int mComponentType;
//组件类型
    private String mComponentName;
//组件名 以Activity为例：应显示包名+类名
    private String mConfigInfo;
 //配置信息
    private String mUserDeviceInfo;
    private String promptMsg;
    private TransferHelper mTransferHelper = null;
    /**
     * -1 means no resolution chosen by the app. It is sent as "resolutionId".
     */
    public int mSelfResolutionId = -1;
    private boolean mIsAllowCompatibleIPV6 = false;
//是否可以进行兼容ipv6
    private FileDownloadUtil mFileDownloadUtil;
    private boolean mIsAhead = false;
    public int SHOW_MOUSE_TIME = 500;
    public float mouseX = -1.0F;
    public float mouseY = -1.0F;
    /**
     * True while a MorePointThread macro runs. Joystick events and most mapped keys are ignored
     * meanwhile, and setButtonMappingMode refuses changes before the game starts.
     */
    public boolean morePointIsRun = false;

    /**
     * Adds "is_change_stream_type" to the play request. startPlay() clears it before a fresh play.
     */
    private boolean isChangeStreamType;
    public final int SAAS_WS_MAX_TIMES = 5;
    public final int SAAS_WS_DELAY = 2;

    /**
     * Last normalized position of each active pointer id. Down and move events write it and up
     * events remove it.
     */
    private HashMap<Integer, FPoint> mHistoryPoints = new HashMap<>();

    private OnContronListener mOnContronListener;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    private OnLivingListener mOnLivingListener;
    public boolean isJoypad2Dpad;
    /**
     * ConnectivityManager network type of the current link, or -1 before the first check. The
     * network receiver compares it with the new type to detect switches between Wi-Fi and mobile.
     */
    private int currentNetType = -1;
    /**
     * Set by op16. While true, socket loss does not trigger reconnects or token refresh, and the
     * next successful input-socket connect clears it.
     */
    private boolean SASS_SERVER_MAINTENANCE = false;

    /**
     * Each constructor runs init so listener lookup, ping context and data-channel callbacks are
     * set up however the view is inflated.
     */
    public BaseRtcVideoView(Context context) {
        super(context);
        init(context);
    }

    public BaseRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The same websocket manager serves as the cloud file channel and the control channel, and
     * getUploadUrl and getDownloadUrl both give the screen socket URL.
     */
    @Override
    public IWebSocket getWebSocket() {
        return mWebSocketManager;
    }

    @Override
    public String getUploadUrl() {
        return screenUrl;
    }

    @Override
    public String getDownloadUrl() {
        return screenUrl;
    }

    public BaseRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The input mode starts at GAMEPAD_MODE_NONE, so raw gamepad events are forwarded until a
     * mapping arrives.
     */
    private void init(Context context) {
        LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
        initView(context);
        PingManager.getInstance().setContext(context.getApplicationContext());
        mCurrentInputMode = GAMEPAD_MODE_NONE;
        initDCDeviceListener();
    }

    /**
     * Registers the data-channel device callbacks. Devices are ignored unless the session is an
     * RTC stream with the data channel enabled.
     */
    private void initDCDeviceListener(){
        HmDataChannelManager.getInstance().setHmOnDCDeviceStateChangeListener(new HmDataChannelManager.HmOnDCDeviceStateChangeListener() {
            @Override
            public void onAdd(HmDCDevice device) {
                Log.i(TAG, "BaseRtcVideoView onAdd Input Device");
                // The same switch check decides between data channel and websocket in every send
                // path below.
                if(!HmcpManager.getInstance().isRtcStream() || !HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()){
                    return;
                }
                // Each added input device echoes text back with pingpongFunction and passes it to
                // onInputMessage on the UI thread. The cast assumes the view's context is an
                // Activity.
                if(device instanceof HmInput){
                    ((HmInput) device).setHmInputListener(new HmInput.HmInputListener() {
                        @Override
                        public void onText(final String text) {
                            ((HmInput) device).pingpongFunction(text);
                            Activity activity = (Activity) getContext();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onInputMessage(text);
                                }
                            });
                        }
                    });
                    CountlyUtil.recordEvent("10021", "");
                }
            }

            @Override
            public void onRemove(HmDCDevice device) {
                if(!HmcpManager.getInstance().isRtcStream() || !HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()){
                    return;
                }
                if(device instanceof HmInput){

                }
            }
        });
    }

    /**
     * An empty JSON leaves the current mode and mappings unchanged. Otherwise the mode becomes MAP
     * and the mapping is rebuilt from scratch.
     */
    private void initButtonMappings(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // 切换为映射模式
        mCurrentInputMode = GAMEPAD_MODE_MAP;
        // A new util per call, so nothing from a previous mapping stays.
        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(jsonString);

        mappingVersion = buttonMappingUtil.getVersion();
        // No version means the JSON is an old-style ButtonMappings object and setButtonMapping
        // loads it. Otherwise the keyed map is used with the special keys 999, 998 and 993.
        if (TextUtils.isEmpty(mappingVersion)) {
            ButtonMappings buttonMappings = buttonMappingUtil.getButtonMapping();
            setButtonMapping(buttonMappings);
        } else {
            mappingEventMap = buttonMappingUtil.getMappingEventMap();
            mTrackBallL = mappingEventMap.get(999);
            mTrackBallR = mappingEventMap.get(998);
            buttonDirection = mappingEventMap.get(993);
            // A zero radius would pin the left-stick touch to its anchor, so defaults of 0.1
            // across and 0.18 down apply.
            if (mTrackBallL != null) {
                if (mTrackBallL.rx == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1f;
                }
                if (mTrackBallL.ry == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18f;
                }
            }
            // A non-zero sp turns the right stick into a repeating swipe at that speed per step. A
            // zero sp keeps it as a fixed-radius offset.
            if (mTrackBallR != null) {
                if (mTrackBallR.sp == 0) {
                    mTrackBallRMove = false;
                } else {
                    mTrackBallRMove = true;
                    moveSpeed = mTrackBallR.sp;
                }
            }
        }
    }

    /**
     * 设置按键映射表
     */
    @Override
    public void setButtonMapping(ButtonMappings buttonMappings) {
        // A null mapping is ignored and the previous mapping stays. The same left-trackball
        // defaults and right-trackball speed rules as the versioned path apply here.
        if (buttonMappings == null) {
            return;
        }
        mCurrentButtonMappings = buttonMappings;
        mTrackBallL = buttonMappings.trackBallL;
        mTrackBallR = buttonMappings.trackBallR;
        buttonDirection = buttonMappings.buttonDirection;
        if (mTrackBallL != null) {
            if (mTrackBallL.rx == 0) {
                LogUtils.d(TAG, "init mTrackBallL.rx");
                mTrackBallL.rx = 0.1f;
            }
            if (mTrackBallL.ry == 0) {
                LogUtils.d(TAG, "init mTrackBallL.ry");
                mTrackBallL.ry = 0.18f;
            }
        }
        if (mTrackBallR != null) {
            if (mTrackBallR.sp == 0) {
                mTrackBallRMove = false;
            } else {
                mTrackBallRMove = true;
                moveSpeed = mTrackBallR.sp;
            }
        }
    }

    /**
     * 键盘监控模式设置，游戏未开始且多点触控运行中时设置失败。
     *
     * @param mode 键盘鼠标监听模式
     */
    @Override
    public boolean setButtonMappingMode(int mode) {
        // Any other case stores the mode unchecked and returns true, so an unknown value makes
        // both joystick branches skip input.
        if(!isGameStart && morePointIsRun)
            return false;
        mCurrentInputMode = mode;
        LogUtils.i("setButtonMappingMode", "set button mapping mode: " + mCurrentInputMode + "success");
        return true;
    }

    /**
     * get the capture mode currently.
     */
    public int getButtonMappingMode() {
        return mCurrentInputMode;
    }

    /**
     * Only a context that implements HmcpPlayerListener becomes the listener here. Otherwise
     * setHmcpPlayerListener must be called before events can be reported.
     */
    private void initView(Context context) {
        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        } else {
            LogUtils.e(TAG, "Notice：SDK Need Implement HmcpPlayerListenerD");
        }
        mHistoryPoints = new HashMap<>();
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener HmcpPlayerListener) {
        mListener = HmcpPlayerListener;
    }

    /**
     * Creates the managers on first use and reuses them later. The websocket manager must exist
     * first, because the request, message and ws-message managers all take it.
     */
    private void initManager() {
        LogUtils.i(TAG, "====initManager====");

        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
        }
        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
            mRequestManager.setHmcpSaasRequestListener(this);
            mRequestManager.setWebSocketManager(mWebSocketManager);
        }
        // Run on every call, including reuse, so config and listener follow the latest settings.
        mRequestManager.initConfigInfo();
        mRequestManager.setHmcpPlayerListener(mListener);

        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        mMessageManager.setHmcpPlayerListener(mListener);
        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }

        /*
         * cloudPlayInfo 有可能为null，这里做个判空
         */
        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager(mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }

        // Registers the cloud-file observer on the screen socket each time this runs.
        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                mCloudFileManager.getObserver());

        mRequestManager.setCloudPlayInfo(cloudPlayInfo);
        mWebSocketManager.setCloudPlayInfo(cloudPlayInfo);
    }

    /**
     * Receivers and the permission handler live only while the view is attached, and detaching
     * undoes both.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();
        mHmRtcAdapter.registerPermissionHandler(this);
    }

    /**
     * unregisterReceiver catches its own failures, so detach goes on even if a receiver was
     * already removed.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        unregisterReceiver();
        if(null!= mHmRtcAdapter){
            mHmRtcAdapter.unRegisterPermissionHandler();
        } else {
            final String errorMsg = "mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow";
            LogUtils.i(TAG, errorMsg);
            CountlyUtil.recordErrorEvent(errorMsg);
        }
    }

    /**
     * Pausing marks curConnectState 5 before releasing, so refresh and reconnect paths stay idle
     * until restartGame clears it.
     */
    @Override
    public void pauseGame() {
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(35, "");
        // 关闭声音
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        curConnectState = 5;
        release(true);
    }

    /**
     * Clears the pause mark first so the replay and the refresh paths it triggers are allowed
     * again.
     */
    @Override
    public void restartGame(int time) {
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(time);
        }
        // A replay is needed when the session had not passed playing, or when scene 1 (set by
        // interval wait or instance apply) is still active.
        if (mPlayerState <= 3 || queryScene(1L)) {
            rePlay();
        }
        // 开启声音
        turnOnSound();
        // 获锁
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * Snapshot of session fields appended to analytics events and lifecycle records.
     */
    public String currentStatusInfo() {
        return "mCloudId = " + mCloudId + "; isBackground = " + isBackground + "; isNetworkOk = " + isNetworkOk
            + "; currentNetType = " + currentNetType + "; closeStream = " + closeStream + "; mPlayerState = " + mPlayerState
            + "; curConnectState = " + curConnectState + "; curCloudServiceState = " + curCloudServiceState
            + "; mRefreshStokenCount = " + mRefreshStokenCount + "; mAppName = " + mAppName + "; mWebSocketManager = "
            + mWebSocketManager + "; mRequestManager = " + mRequestManager + "; mMessageManager = " + mMessageManager
            + "; mWsMessageManager = " + mWsMessageManager + "; ";
    }

    @Override
    public void recordLifeCycleEvent(String event) {
        CountlyUtil.recordEvent("12301", event + " ; " + currentStatusInfo());
    }

    /**
     * Acts only when closeStream is set. The screenshot is shown before replay so the last frame
     * covers the view until the new stream's first frame hides it.
     */
    @Override
    public void onRestart(int force) {
        recordLifeCycleEvent("onRestart");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onRestart ====" + mPlayerState);
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(force);
        }
        showScreenShot();
        if (mPlayerState <= 3 || queryScene(1L)) {
            rePlay();
        }
    }

    /**
     * Leaving background is recorded with the current media volume.
     */
    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");

        if (isBackground) {
            CountlyUtil.recordEvent("13425", "app back to the foreground:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        }
        isBackground = false;
        CountlyUtil.recordEvent("12040");
    }

    /**
     * Sound, wake lock and recording resume only when closeStream is set.
     */
    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onResume====");
        // 开启声音
        turnOnSound();
        // 获锁
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        RecordHelper.getsInstance().resume(getContext());
    }

    /**
     * The screenshot and IME shutdown run even when the stream stays open, so the IME is always
     * hidden when the activity pauses.
     */
    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        internalScreenShot();
        sendStopIME();
        mHmIMEManager.hideInput();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onPause====");
        UiMessageSend(35, "");
        // 关闭声音
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Waits up to 500 ms for the screenshot from onPause before unbinding the EGL surface. A
     * timeout or interrupt is only logged and the stop goes on.
     */
    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        if (null != screenShotCompletionLatch) {
            try {
                screenShotCompletionLatch.await(500, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LogUtils.e(TAG, "Screen shot timeout");
            } finally {
                LogUtils.e(TAG, "Screen shot completed!");
            }
        }
        // Background is marked and sensors and the screen monitor stop whether or not the stream
        // is closed.
        unbindEGLSurface();
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        stopSensor();
        unregisterScreenMonitor();
        // Only with closeStream does stop also release the session (marking curConnectState 5) and
        // pause recording and the cid cache timer.
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;
        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    /**
     * Cleans timers before stop, and clears pending handler messages so no queued replay or
     * release runs on a destroyed view.
     */
    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");
        cleanTimer();
        stop();
        mHmcpHandler.removeCallbacksAndMessages(null);
        mOnLivingListener = null;
        mOnContronListener = null;
        disconnectRtc(true);

        // Clears the shared play info so a later view does not reuse this session's status.
        IjkVideoView.cloudPlayInfo = null;
        super.onDestroy();
    }

    /**
     * Sets the archive minimum time for the request manager before releasing, then closes the
     * activity when one is given.
     */
    @Override
    public void stopAndDismiss(Activity activity, int minSeconds) {
        HmcpRequestManager.mArchiveMinSeconds = minSeconds;
        release();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Each receiver is registered only while its field is null, so repeated calls (attach and
     * play) register once.
     */
    private void registerReceiver() {
        if (networkReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            CountlyUtil.recordEvent("12304", "network broadcast register");
            networkReceiver = new HmNetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().getApplicationContext().registerReceiver(networkReceiver, filter);
        }
        if (volumeChangeReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            volumeChangeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getContext().getApplicationContext().registerReceiver(volumeChangeReceiver, filter);
        }
    }

    /**
     * After a failed unregister the field keeps its receiver, so registerReceiver will not
     * register a second one.
     */
    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                CountlyUtil.recordEvent("12304", "network broadcast unregister");
                getContext().getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
        if (volumeChangeReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().getApplicationContext().unregisterReceiver(volumeChangeReceiver);
                volumeChangeReceiver = null;
            } catch (Exception e) {
                LogUtils.e(TAG, "==unregisterReceiver==" + e.toString());
            }
        }
    }

    /**
     * 用户信息，必须设置否则throw 异常
     */
    @Override
    public void setUserInfo(UserInfo info) {
        // A null user info throws. The user id also becomes the analytics user id for later
        // events.
        if (info == null) {
            throw new RuntimeException(getContext().toString() + " must set userInfo");
        }
        LogUtils.i(TAG, "===setUserInfo====" + info.toString());
        mUid = info.userId;
        CountlyUtil.mUID = mUid;
        mUserInfo = info;
    }

    @Override
    public void setExtraData(IntentExtraData data) {
        LogUtils.i(TAG, "setExtraData = " + data + " mRequestManager is " + (mRequestManager == null));
        mExtraData = data;
    }

    @Override
    public void setConfigInfo(String configInfo) {
        LogUtils.i(TAG, "===setConfigInfo====" + configInfo);
        mConfigInfo = configInfo;
    }

    /**
     * Test path that skips the service request. It uses the given signal, TURN and room data
     * directly, and either the given socket URLs or a data-channel setup keyed by the current
     * time.
     */
    @Override
    public void playForTesting(PlayTestData data) {
        initManager();
        UiMessageSend(34, "");
        mSignalUrl = data.signal;
        mCoTurnUrl = data.coturn;
        mInstanceIP = "";
        mRoomId = data.roomId;
        // With data-channel input, a time-based cloud id and fixed enable parameters take the
        // place of the socket URLs.
        if (!data.dataChannelInput) {
            mVInputUrl = data.inputUrl;
            screenUrl = data.screenUrl;
        } else {
            HmDataChannelDeviceSwitch.getInstance().setCloudId(String.valueOf(System.currentTimeMillis()));
            HmDataChannelDeviceSwitch.getInstance().setEnablePara("100");
        }
        setOrientationInit(data.orientation);
        // start2Play needs a websocket manager, which initManager above provides.
        Constants.PLAY_PREPARE = false;
        start2Play();
    }

    /**
     * Convenience overloads that fill the missing speed with -1 and the missing pay string with
     * "".
     */
    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName, String token, String extraId) {
        play(orientation, limitHour, planId, platformId, cloudName, token, extraId, -1.0F, "");
    }

    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName, String token, String extraId, float internetSpeed) {
        play(orientation, limitHour, planId, platformId, cloudName, token, extraId, internetSpeed, "");
    }

    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName, String token, String extraId, String payStr) {
        play(orientation, limitHour, planId, platformId, cloudName, token, extraId, -1, payStr);
    }

    /**
     * Stores the session settings from the bundle but does not send a request. startPlay() or
     * play() do that later.
     */
    @Override
    public void play(Bundle bundle) {
        // Clears wait scenes first, so a new play does not start with a stale interval-wait or
        // control-lost scene.
        sendStopIMEOneShot = true;
        removeScene(1L);
        removeScene(2L);
        super.play(bundle);
        int clearType = 0;
        if (bundle.containsKey("cleanCacheCid")) {
            clearType = bundle.getInt("cleanCacheCid");
        }
        recordLifeCycleEvent("play_bundle;ime_type=" + mClientImeType.imeType + ";cleanCacheCid=" + clearType);
        screen = (ScreenOrientation) bundle.getSerializable("orientation");
        LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);
        // A non-empty mAppName means a session is already set up, so the bundle settings below are
        // ignored. stop() clears the name to allow a new configuration.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        handleSpecialBundle(bundle);
        setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
        // Play time may be an int or a long. getInt returns the -1 default for a long value, and
        // then the long read is used.
        int playTimeTo = bundle.getInt("playTime", -1);
        if (playTimeTo != -1) {
            mHPlayTime = (long) playTimeTo;
            LogUtils.d(TAG, "play time date type int");
        } else {
            LogUtils.d(TAG, "play time date type long");
            mHPlayTime = bundle.getLong("playTime");
        }
        mPriority = bundle.getInt("priority");
        mAppId = bundle.getInt("appId");
        mAppName = bundle.getString("appName");
        mAppChannel = bundle.getString("appChannel");
        mArchiveFromBid = bundle.getString("archiveFromBid");
        mArchiveFromUserId = bundle.getString("archiveFromUserId");
        CountlyUtil.setAppInfo(mAppName, mAppChannel);
        mToken = bundle.getString("cToken");
        mExtraId = bundle.getString("extraId");
        mProtoData = bundle.getString("protoData");
        isShowTime = bundle.getBoolean("isShowTime", true);
        // A stored cid cache interval different from this one resets the cached cid before saving.
        CountlyUtil.mLastCloudID = bundle.getString("cid");
        long cidCacheInterval = bundle.getLong("cidCacheInterval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        saveAndResetCidCacheData(cidCacheInterval);
        Constants.DEMO_TEST_INTERFACE_ID = bundle.getInt("demoTestInterfaceId");
        Constants.DEMO_TEST_INSTANCE_ID = bundle.getInt("demoTesInstanceId");

        //设置地域信息
        HmcpRequestManager.clientISP = bundle.getString("clientISP", "");
        HmcpRequestManager.clientProvince = bundle.getString("clientProvince", "");
        HmcpRequestManager.clientCity = bundle.getString("clientCity", "");
        mComponentType = bundle.getInt("componentType");
        mAction = bundle.getString("action");
        mComponentName = bundle.getString("componentName");
        mUserDeviceInfo = bundle.getString("userDeviceInfo");
        // getFloatArray returns null when the key is missing, and that null is forwarded by
        // playRequest.
        mCutOutsHeightPercent = bundle.getFloatArray("cutOutHeightPercent");
        verticalBackground = bundle.getInt("verticalBackground", -1);

        LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
        setBackground();

        if (bundle.containsKey("payStr")) {
            mPayStr = bundle.getString("payStr");
        } else {
            mPayStr = "";
        }
        // getValidSpeed validates the bundle speed. A missing key gives -1, which playRequest
        // treats as no speed.
        if (bundle.containsKey("internetSpeed")) {
            mInternetSpeed = getValidSpeed(bundle);
        } else {
            mInternetSpeed = -1;
        }
        if (bundle.containsKey("bitRate")) {
            mBitRate = bundle.getInt("bitRate");
        } else {
            mBitRate = 0;
        }
        if (bundle.containsKey("resolutionId")) {
            mSelfResolutionId = bundle.getInt("resolutionId");
        } else {
            mSelfResolutionId = -1;
        }
        // Archiving defaults to on when the app does not say otherwise.
        if (bundle.containsKey("archived")) {
            mArchived = bundle.getBoolean("archived");
        } else {
            mArchived = true;
        }
        mFPSPeriod = bundle.getInt("fpsPeriod");
        mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
        mBandWidthPeak = bundle.getInt("bandWidthPeak");
        mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
        // Both default to 0, meaning not set, and the analytics record below is made only when
        // both are given.
        mViewResolutionWidth = bundle.getInt("viewResolutionWidth", 0);
        mViewResolutionHeight = bundle.getInt("viewResolutionHeight", 0);
        if (mViewResolutionWidth != 0 && mViewResolutionHeight != 0) {
            CountlyUtil.recordEvent("13421", "App set absolute size: width=" + mViewResolutionWidth + ", height=" + mViewResolutionHeight);
        }
        mNoInputLimitTime = bundle.getInt("noInputLimitTime");
        // The empty-string check keeps this branch disabled
        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
            mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
        }
        //本地相机权限检测
        mCameraConfig.permissionCheckEachTimeLocal = bundle.getBoolean("openCameraPermissionCheck", false);

        // Receivers may already be registered from attach, and the null checks keep this call from
        // registering twice.
        registerReceiver();
        LogUtils.e(TAG, String.valueOf(bundle.keySet()));

        // Posts UI status 1 and the start-playing scene to signal that play setup finished.
        UiMessageSend(1, "");
        showVideoDialog();
        CountlyUtil.recordEvent("13425", "play(bundle):" + VolumeUtils.getCurrentMediaVolume(getContext()));

    }

    /**
     * 保存本次缓存数据，清理cid
     */
    private void saveAndResetCidCacheData(long curCidCacheInterval) {
        // Compares the stored interval with the new one, using the default when nothing is stored.
        long cidCacheInterval = DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        // A changed interval cancels the running cid cache timer and zeroes its stored expiry.
        // Example: stored 600 and bundle 300 resets the expiry, then 300 is saved.
        if (curCidCacheInterval != cidCacheInterval) {
            CountDownUtil.cancel("cidCacheTimer", getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time", 0L);
        }
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval", curCidCacheInterval);
    }

    /**
     * verticalBackground is a resource id from the bundle. Values of 0 or less, a parent that is
     * not a View, or a missing resource fall back to the loading colour.
     */
    private void setBackground() {
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        if (verticalBackground > 0) {
            try {
                ((View) getParent()).setBackgroundResource(verticalBackground);
                LogUtils.d(TAG, "setVerticalBackground setBackgroundResource:" + verticalBackground);
            } catch (Exception e){
                LogUtils.d(TAG, "setVerticalBackground exception:" + e.toString());
                this.setBackgroundColor(Constants.LOADING_BG);
                e.printStackTrace();
            }

        } else {
            LogUtils.d(TAG, "setVerticalBackground setBackgroundResource default:" + Constants.LOADING_BG);
            this.setBackgroundColor(Constants.LOADING_BG);
        }
    }

    private void play(ScreenOrientation orientation, long limitHour, int planId, int platformId, String cloudName,
                      String token, String extraId, float internetSpeed, String payStr) {
        // The same guard as play(Bundle). startPlay() empties mAppName before calling this so a
        // restart can pass.
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        setOrientationInit(orientation);
        mHPlayTime = limitHour;
        mPriority = planId;
        mAppId = platformId;
        mAppName = cloudName;
        mToken = token;
        mExtraId = extraId;
        mPayStr = payStr;
        mInternetSpeed = internetSpeed;
        // This path always archives and leaves mBitRate as it was.
        mArchived = true;

        playInternal();
    }

    /**
     * Checks SDK init, stops conflicting work, resets control flags and sends the play request.
     */
    private void playInternal() {

        // getInstance is called before reading INIT_SUCCESS.
        HmcpManager.getInstance();
        if (!HmcpManager.INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", ResourceManager.getString(R.string.Error_000003));
            }
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "HmcpManager.INIT_SUCCESS is false", 0, "", 0)));
            return;
        }
        mHmcpManager = HmcpManager.getInstance();

        // A running speed test is stopped so it does not use bandwidth during play setup.
        if (HmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }

        // Increments the analytics sequence number that groups the events of each play attempt.
        CountlyUtil.mSEQ++;
        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.1.102-c37a6099");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        Constants.PLAY_PREPARE = false;
        LogUtils.e(TAG,"currentNetType = getCurrentNetType()");
        // Also refreshes isNetworkOk. An offline start is only logged, and the request below still
        // goes out.
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");
        }

        //here to stop downloading.
        HmcpManager.getInstance().stopAdvertDownload();

        if (null != mRequestManager) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233", JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null", 0, "", 0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }
        // Installed after the request so player errors from this session lead to a stream-type
        // switch or a token refresh.
        setErrorListener();
    }

    /**
     * 启动游戏请求数据
     */
    @Override
    public void playRequest() {
        // Rebuilds the request bundle from fields, so settings from play(Bundle), the private play
        // or updateGameUID all reach the server the same way.
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", mOrientation);
        bundle.putLong("playTime", mHPlayTime);
        bundle.putInt("priority", mPriority);
        bundle.putInt("appId", mAppId);
        bundle.putString("appName", mAppName);
        bundle.putString("appChannel", mAppChannel);
        bundle.putString("cToken", mToken);
        bundle.putString("extraId", mExtraId);
        bundle.putString("payStr", mPayStr);
        // The larger of the app bit rate and the measured speed: 0 and 8.7 give 8, while 12 and
        // 8.7 give 12.
        bundle.putInt("bitRate", Math.max(mBitRate, (int) mInternetSpeed));
        bundle.putInt("resolutionId", mSelfResolutionId);
        bundle.putBoolean("archived", mArchived);
        bundle.putString("protoData", mProtoData);
        bundle.putInt("noInputLimitTime", mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight", mViewResolutionHeight);
        // This view always asks for a WebRTC stream. playPreparation hands other stream types to
        // the stream-type listener.
        bundle.putString("streamType", "WEBRTC");
        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);
        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        bundle.putFloatArray("cutOutHeightPercent", mCutOutsHeightPercent);
        // Hook that lets specialPlayRequest add or change keys before the flag and request go out.
        specialPlayRequest(bundle);
        if (isChangeStreamType) {
            bundle.putBoolean("is_change_stream_type", true);
        }

        // The last resolution chosen (kept in CountlyUtil.mResolutionID) is reused for the new
        // request.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }

    /**
     * Control state belongs to one attempt. playInternal clears it, and controlInternal sets
     * isGetContron again for control sessions.
     */
    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }

    /**
     * Player errors take one of two paths: code -2 requests a switch to another stream type, and
     * any other code resets state and refreshes the token after Constants.REFRESH_STOKEN_DELAY
     * seconds.
     */
    public void setErrorListener() {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer player, int framework_err, int impl_err) {
                // Returning true marks the error handled, so the player does not run its own error
                // handling.
                if (framework_err == -2) {
                    getSwitchStreamTypeResult();
                    return true;
                }
                LogUtils.i(TAG, "=====play======onError=====");
                resetState();
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError");
                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer player, int msgId, int connectionNum, String msg) {
                return false;
            }
        });
    }

    /**
     * Guards in order: waiting for op5 after op4.5, a service re-request still in flight, no
     * network (error callback 6), no configured app, no websocket manager. Then sockets and RTC
     * are torn down and a new service is requested.
     */
    @Override
    public void rePlay() {
        LogUtils.e(TAG, "==rePlay ====");
        removeScene(1L);
        // During a pooled restart the op4.5 stream is already being prepared, and a replay would
        // tear it down.
        if (this.isWaitStreamUrlPre()) {
            String warning = "rePlay cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, warning);
            CountlyUtil.recordEvent("12200", warning);
            return;
        }
        if (this.mRequestManager != null && this.mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        // A negative type means no active network. The app gets a network error, and no replay
        // starts.
        int currentNetType = getCurrentNetType();
        if (currentNetType < 0) {
            String errorCode = "100099011";
            callbackHmcpError(new ErrorInfo()
                    .put("errorCode", errorCode)
                    .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_error)), 6);
            String errMsg = errorCode + "," + "rePlay";
            CountlyUtil.recordEvent("13506", errMsg);
            return;
        }
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "==rePlay mAppName==null ==");
            return;
        } else if (this.mWebSocketManager == null) {
            return;
        } else {
            LogUtils.e(TAG, "==rePlay mWebSocketManager====" + this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS) + ":"
                    + this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" + this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
        }
        // Sets state 0 and closes all three sockets and the RTC link before a new service request,
        // so old callbacks cannot hit the new session.
        resetState();
        mPlayerState = 0;
        isNeedShowSwitchSuccess = false;
        disconnectSocketIo(true, true, true);
        disconnectRtc(false);
        CountlyUtil.recordEvent("13232", "rePlay");
        if (mRequestManager != null) {
            // A control session asks again for the same service and reconnects access if it
            // dropped, and a normal session re-requests its cloud service.
            if (isGetContron) {
                mRequestManager.getCloudService(0, 1);
                if (!this.mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                    this.mRequestManager.connect2Access(1, false);
                }
            } else {
                mRequestManager.getReCloudServiceRequestV2();
            }
        }
    }

    /**
     * Defaults to also stopping the running stream.
     */
    public void refreshStoken(int delay, String reason) {
        refreshStoken(delay, reason, true);
    }

    /**
     * Timers are cleaned even when the method returns early, so an old timeout cannot fire after a
     * refresh was refused.
     */
    @Override
    public void refreshStoken(int delay, String reason, boolean disconnectStream) {
        LogUtils.e(WebSocketConnection.TAG, "refresh Stoken, rootCause=" + reason);
        LogUtils.i(TAG, "===start refresh stoken====");
        cleanTimerNoAccess();

        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();
        // No refresh runs in the background or after the app stopped play. onRestart and the
        // network receiver handle recovery from there.
        if (isBackground || (mRequestManager != null && mRequestManager.isStopPlay)) {
            return;
        }
        // The stream is stopped before the game-over check, so a refresh asked for during play
        // always stops the old stream when disconnectStream is true.
        if (isGameStart && disconnectStream) {
            stopPlay();
        }
        if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            return;
        }
        // At the limit the session is released with error 100099010 (plus "-cid" when known), the
        // accumulated reasons and state 4.
        if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
            String errorCode = "100099010";
            if (!(mRequestManager == null || TextUtils.isEmpty(mRequestManager.getCloudId()))) {
                errorCode = errorCode + "-" + mRequestManager.getCloudId();
            }

            release(callbackHmcpError(new ErrorInfo()
                    .put("errorCode", errorCode)
                    .put("rootCause", mResfreshStokenReasons)
                    .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23).toString());
            mPlayerState = 4;
            return;
        }
        // The reason is logged with the count before the increment, so entries start at 0.
        mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + reason + ")";
        mRefreshStokenCount++;
        // The delay is the refresh timer's total and its tick interval. A delay of 0 makes
        // RefreshStokenTask finish right away.
        setSupportLiving(-1);
        startTimer(delay, delay, REFRESH_STOKEN_TASK, reason);
    }

    /**
     * Re-requests the service after a download-only task finishes. It uses the same guards as
     * refreshStoken, but without the counter and without stopping the stream.
     */
    @Override
    public void downloadOnlyReplay() {
        LogUtils.d(WebSocketConnection.TAG, "replay when download only complete");
        cleanTimerNoAccess();

        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();
        if (isBackground || (mRequestManager != null && mRequestManager.isStopPlay)) {
            LogUtils.d(TAG, "don`t replay, cause in background or is stop play");
            return;
        }
        if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
            LogUtils.e(TAG, "===game over no refresh ====");
            return;
        }

        setSupportLiving(-1);

        if (mRequestManager == null) {
            String warning = "RequestManager is null, replay when download only complete";
            LogUtils.e(TAG, warning);
            CountlyUtil.recordErrorEvent(warning);
        } else {
            mRequestManager.getCloudService(0, 1);
        }
    }

    // Cancels the pending stoken refresh and access reconnect timers
    public void cancelRefreshStokenTask() {
        LogUtils.i(TAG, "===cancelRefreshStokenTask====");
        cancelTimer(this.mRefreshStokenTask);
        cancelTimer(this.mReconnectAccess);
    }

    /**
     * Wraps the RTC frame delay with the clock offset from the input socket and the board type,
     * then reports it. Nothing is sent without a request manager or report manager.
     */
    @Override
    public void onDelayInfoNeedSend(HmFrameDelayInfo hmFrameDelayInfo) {
        if (mRequestManager != null && videoViewDelayReportManager != null) {
            if (hmFrameDelayInfo == null) {
                return;
            }
            LogUtils.d(TAG, "hmFrameDelayInfo :" + hmFrameDelayInfo);
            RtcVideoDelayInfo videoDelayInfo = new RtcVideoDelayInfo(hmFrameDelayInfo, mClockDiffUse);
            videoDelayInfo.setBoardType(boardType);

            try {
                if (videoViewDelayReportManager != null) {

                    videoViewDelayReportManager.sendDelayInfo(videoDelayInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects the access socket. A granted cloud service uses api type 1 and no service yet
     * uses 0.
     */
    private void beginReconnect() {
        if (mPlayerState == STATE_GAME_OVER) {
            LogUtils.e(TAG, "===game over no ReconnectAccess ====");
            return;
        }
        LogUtils.e(TAG, "===ReconnectAccess  run====");
        // A pause mark (5) is kept, and only other states return to 0.
        if (curConnectState != 5) {
            curConnectState = 0;
        }
        int apiType = isGetCloudServiceSuccess ? 1 : 0;
        mWsReconnectCount++;
        if (mRequestManager != null) {
            mRequestManager.connect2Access(apiType, true);
        }
    }

    /**
     * The first failure while IPv4 is preferred and IPv6 was not used reconnects at once, and
     * clearing the flag makes this happen once. Every other call waits 2000 ms.
     */
    public void reconnectAccess(String reason) {
        if (DnsManager.mIsIpv4FirstUse && !DnsManager.mIsUsedIpv6) {
            LogUtils.e(TAG, "===reconnectAccess immediately====");
            DnsManager.mIsIpv4FirstUse = false;
            CountlyUtil.recordErrorEventRaw("access ipv6 fail,IVP4 first reconnect,no delay");
            beginReconnect();
            return;
        }
        LogUtils.e(TAG, "===reconnectAccess after2s====");
        startTimer(2000L, 2000L, RECONNECT_ACCESS, reason);
    }

    /**
     * Switching needs a playing stream. The service-state check rejects only when neither
     * curCloudServiceState nor curConnectState is 3, and then mPlayerState must also be 3.
     */
    @Override
    public void onSwitchResolution(String resolutionId) {
        recordLifeCycleEvent("onSwitchResolution_resId");
        if (curCloudServiceState != 3
                && curConnectState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution ConnectState not playing");
            return;
        }
        if (mPlayerState != 3) {
            sendSceneCredError();
            LogUtils.i(TAG, "onSwitchResolution playState not playing");
            return;
        }
        switchResolutionId(resolutionId, true);
    }

    public void switchResolutionId(String resolution, boolean isInPlaying) {
        setResolutionList(null, resolution, isInPlaying);
    }

    /**
     * A non-empty list replaces mResolutionList, while null or empty keeps the current one. The UI
     * gets status 20 with the choice and whether a list came in.
     */
    public void setResolutionList(List<ResolutionInfo> list, String choiceId, boolean isInPlaying) {
        if (list != null && list.size() > 0) {
            mResolutionList = list;
        }
        mSetResolution = getResolution(mResolutionList, null, choiceId);
        JSONObject resoJson = new JSONObject();
        try {
            resoJson.put("switchResolution", isInPlaying);
            resoJson.put("defaultChoiceId", choiceId);
            resoJson.put("resolutionList", list != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(20, resoJson.toString());
    }

    /**
     * Each flag closes one socket: instance for input, ws for the screen socket (and its sensors),
     * transfer for the transfer server.
     */
    public void disconnectSocketIo(boolean withInstance, boolean withWs, boolean withTransfer) {
        // Disconnect ws/tcp box
        if (mWebSocketManager != null) {
            if (withInstance) {
                mWebSocketManager.disconnect2Instance();
            }
            if (withWs) {
                mWebSocketManager.disconnect2InstanceWsServer();
                stopSensor();
            }
            if (withTransfer) {
                mWebSocketManager.disconnect2Transfer();
            }
        }
    }

    /**
     * Refreshes the token after the transfer socket drops, but only in the foreground, with
     * network, outside maintenance, before game over and while the input socket still stands.
     */
    @Override
    public void refreshTransferToken() {
        if (isBackground) {
            return;
        }
        if (!isNetworkOk) {
            LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",refreshTransferToken(), not refresh stoken");
            return;
        }
        if (SASS_SERVER_MAINTENANCE) {
            return;
        }
        // The instance-socket check needs mWebSocketManager to be non-null.
        if (mPlayerState != STATE_GAME_OVER
                && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            resetState();
            disconnectSocketIo(false, false, true);
            refreshStoken(0, "Transfer Socket connect lost");
            LogUtils.d(TAG, "refresh token");
        }
    }

    /**
     * Created lazily and only when the request manager reports transfer enabled. Otherwise this
     * returns whatever helper already exists, which may be null.
     */
    @Override
    public TransferHelper getTransferDelegate() {
        if (mTransferHelper == null && mRequestManager != null && mRequestManager.getTransferOpen()) {
            mTransferHelper = new TransferHelper(mAppContext);
            mTransferHelper.setVideoView(this);
        }
        return mTransferHelper;
    }

    private void setTransferBack(boolean isBackground) {
        if (mTransferHelper != null) {
            mTransferHelper.setBackground(isBackground);
        }
    }

    /**
     * Builds a type 4 message with code 100 and the user id and hands it to the listener. Nothing
     * is sent to the server.
     */
    @Override
    public void onExitGame() {
        recordLifeCycleEvent("onExitGame");
        if (mListener != null) {
            com.privilin.hmcp.beans.Message message = new com.privilin.hmcp.beans.Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = this.mUid;
            payload.description = "Exit Privilin cloud";
            message.payload = payload.toString();
            mListener.onMessage(message);
        }
    }

    /**
     * In portrait, the view width is narrowed to the stream aspect at full height, capped at the
     * measured width. Example: stream 1280x720, measured 1080x1920 gives 720*1920/1280 = 1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Landscape keeps the parent's measurement, as does an unknown resolution.
        if (mOrientation != ScreenOrientation.PORTRAIT) {
            return;
        }

        if (TextUtils.isEmpty(screenResolution)) {
            return;
        }

        LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);

        int height = getMeasuredHeight();
        int widtd = getMeasuredWidth();

        // Without parsed stream sizes the measured height is used twice: 1920*1920/1080 = 3413,
        // capped to 1080.
        if (streamWidth == 0 || streamHeight == 0) {
            setMeasuredDimension(Math.min(height * height / widtd, widtd), height);
        } else {
            setMeasuredDimension(Math.min(streamHeight * height / streamWidth, widtd), height);
        }
    }

    /**
     * Full shutdown of the session: reports, download cancel, receivers, stream, recording,
     * transfer, managers, IME callbacks and handler messages.
     */
    private void stop() {
        LogUtils.i(TAG, "timeframe====stop======");

        // Clearing the app name lets play(Bundle) and the private play accept new settings later.
        mAppName = null;
        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
        recordStopGameError("", 1);
        if (mRequestManager != null) {
            // Blocks access reconnects before the managers are torn down, so callbacks arriving
            // during teardown cannot reconnect.
            mRequestManager.setAllowConnect2Access(false);
        }

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
            JSONObject json = new JSONObject();
            try {
                json.put("status", "stop");
                json.put("stopByApp", "0");
                json.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", json.toString());
        }

        // Clears URL and cid before cancelling, so the download proxy has nothing to resume.
        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }

        unregisterReceiver();
        stopPlay();
        sendWsMessageRecord("STOP_RECORD");
        if (getTransferDelegate() != null) {
            getTransferDelegate().disconnect();
        }
        quitManager();

        // A pending IME switch is answered with failure code 1003, so the caller's callback does
        // not wait for an ack that will not come.
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "stop cloud game";
            result.reportMessage = "stop cloud game";
            switchIMECallback(result);
        }
        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("stop cloud game");
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }

    }

    /**
     * Reports the stop of the cloud game.
     *
     * @param errorCode error code of the stop, empty if none
     * @param stopByApp source of the stop
     */
    private void recordStopGameError(String errorCode, int stopByApp) {
        // Stop report with format version 1.0. stopByApp is 1 for app-initiated stops and 0 for
        // server or error stops, and errorCode is empty for clean stops.
        JSONObject data = new JSONObject();
        try {
            data.put("eventDataVer", "1.0");
            data.put("version", "1.0");
            // The play-info status code is added only when play info exists.
            if (cloudPlayInfo != null) {
                data.put("statusCode", cloudPlayInfo.reportStatusCode);
            }
            data.put("stopByApp", stopByApp);
            data.put("errorCode", errorCode);
            LogUtils.i(TAG, data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("13053", data.toString());
    }

    /**
     * Stops each manager's retries and drops it. Later initManager or requestPrepare calls build
     * new ones.
     */
    private void quitManager() {
        LogUtils.i(TAG, "====quitManager======");
        if (mRequestManager != null) {
            LogUtils.i(TAG, "====quitHmcpRequestManager==");
            mRequestManager.stopCloudService();
            mRequestManager.clearNetText();
            mRequestManager = null;
        }
        if (mMessageManager != null) {
            LogUtils.i(TAG, "====quitMessageManager==");
            mMessageManager.stopRetrySendMessage();
            mMessageManager = null;
        }
        if (mWsMessageManager != null) {
            LogUtils.i(TAG, "====quitWsMessageManager==");
            mWsMessageManager.stopRetrySendWsMessage();
            mWsMessageManager = null;
        }
        // Disconnects the websocket after the managers that use it have stopped retrying.
        disconnectWebSocket();
    }

    /**
     * Sends through the message manager only while the access socket is connected. Otherwise it
     * records the state and returns false without calling the listener.
     */
    @Override
    public boolean sendMessage(String content, MessageType type, OnSendMessageListener listener) {
        LogUtils.i(TAG, "====sendMessage=====");
        if (mMessageManager != null && mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
            String cid = mRequestManager != null ? mRequestManager.getCloudId() : "";
            mMessageManager.sendMessage(content, cid, mUid, type, listener);
            return true;
        } else {
            CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; " + this.currentStatusInfo() + Log.getStackTraceString(new Throwable()));
            return false;
        }
    }

    /**
     * Failure is reported to the listener and as false when the screen socket is down or a manager
     * is missing. Otherwise the message is wrapped with the cloud id and access key and queued.
     */
    @Override
    public boolean sendWsMessage(String content, WsMessageType type, OnSendWsMessageListener listener) {
        if (mWebSocketManager == null
                || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)
                || (mRequestManager == null || mWsMessageManager == null)) {
            CountlyUtil.recordErrorEvent("sendWsMessage() mWsMessageManager == null or wsServer is not connect" + this.currentStatusInfo() + Log.getStackTraceString(new Throwable()));
            if (listener != null) {
                listener.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
            }
            return false;
        }

        BaseWsMessage baseWsMessage = obtainWsMessage(type, mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), content);
        mWsMessageManager.sendWsMessage(baseWsMessage, type, listener);
        return true;
    }

    /**
     * Returns 0 when there is no websocket manager.
     */
    @Override
    public long getLastUserOperationTimestamp() {
        LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
        if (mWebSocketManager != null) {
            return mWebSocketManager.getLastUserOperationTimestamp();
        }
        return 0;
    }

    /**
     * Returns 1 when the reset was handed to the input socket and 0 without a websocket manager.
     * Whether it was delivered is not checked.
     */
    @Override
    public int resetInputTimer(boolean fromApp) {
        LogUtils.i(TAG, "====resetInputTimer====="+fromApp);
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", fromApp);
            return 1;
        }
        return 0;
    }

    @Override
    public int resetInputTimer() {
        LogUtils.i(TAG, "====resetInputTimer=====");
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", true);
            return 1;
        }
        return 0;
    }

    /**
     * Brings mAppName's package to the front on the instance.
     */
    @Override
    public void backToGame() {
        LogUtils.i(TAG, "====backToGame=====");
        bringForeground(mAppName);
    }

    /**
     * Like initManager but used before living and control requests. When it creates the websocket
     * manager it observes mCloudFileManager itself, and it does not pass play info to the request
     * manager.
     */
    private void requestPrepare() {
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
            mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager);

        }
        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
            mRequestManager.setHmcpSaasRequestListener(this);
            mRequestManager.setWebSocketManager(mWebSocketManager);
        }
        mRequestManager.initConfigInfo();
        mRequestManager.setHmcpPlayerListener(mListener);
        //初始化 通用的消息管理器
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        mMessageManager.setHmcpPlayerListener(mListener);

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }
        // 设置 CloudPlayInfo 的 websocket 管理器
        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager(mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }
    }

    /**
     * 置前
     */
    private void bringForeground(final String pkgName) {
        LogUtils.i(TAG, "====bringForeground=====");
        // Builds the command as udcmd:"call=startapp&pkgname=<package>".
        String data = "udcmd:\"call=startapp&pkgname=" + pkgName + "\"";
        // RTC sessions with the data channel on send through the named data-channel input. Others
        // use the input websocket, and a missing channel is recorded, not thrown.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmDCInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmDCInput != null) {
                hmDCInput.send(data, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
                try {
                    CountlyUtil.recordErrorEvent("bringForeground() hmDCInput == null : " + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }

        } else {
            if (mWebSocketManager != null) {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, data);
            } else {
                try {
                    CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : " + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }
        }

    }



    /**
     * 首帧画面到达
     */
    @Override
    public void onFirstFrameArrival() {
        // Marks the session as playing. It hides the screenshot, stops timeout and refresh timers,
        // starts pinging and restores video where needed.
        LogUtils.d(TAG, "=OperationStream==HmcpRtcVideoView onFirstFrameArrival");
        onInnerFirstFrameArrival();
        // The screenshot is hidden through the handler, so the cover goes away on the UI thread
        // after the frame is drawn.
        mHmcpHandler.sendEmptyMessage(MSG_HIDE_SCREEN_SHOT);
        // Only timeout and refresh timers stop. An access reconnect or the op5 wait keeps running.
        cleanTimerNoAccess();
        PingManager.getInstance().start();
        // State 3 allows resolution switches and makes op14 and op15 show notices instead of
        // ending play.
        mPlayerState = 3;
        if (currentApkType == 1) {
            // 设置真正的可以交互手纸
            isFirstFrameArrived = true;
        }
        // Reconnected streams and apk type 2 had video and sound turned off during preparation,
        // and handler case 11 turns them back on.
        if (isReconnectStream || currentApkType == 2) {
            LogUtils.d(TAG, "=OperationStream==turn on Video and Sound");
            mHmcpHandler.sendEmptyMessage(11);
        }
        // A good first frame clears the refresh reason log, so the next failure report starts
        // fresh.
        mResfreshStokenReasons = "";
        mWebSocketManager.sendPing2();
        sendScreenBrightness();
        mHmcpHandler.sendEmptyMessage(FIRST_FRAME_ARRIVAL);
        // The parent's handling runs after local state is set, then clock-difference reporting
        // starts.
        super.onFirstFrameArrival();
        startReportClockDiffLatency();
    }

    /**
     * 开始拉流起播
     */
    private void start2Play() {
        LogUtils.i(TAG, "====start2Play=====");
        // Without a websocket manager nothing starts and the call is recorded.
        if (mWebSocketManager != null) {
            // Starts the RTC stream with the prepared signal, TURN, signal v2, room and instance
            // values.
            startPlay(mSignalUrl, mCoTurnUrl, mSignalV2Url, mRoomId, mInstanceIP);
            // Play time is counted from the first service of a session. Reconnects keep the
            // original start.
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();
            }
            if (mListener != null) {
                mListener.onSuccess();
            }
            isGameStart = true;

            // 是否使用 DataChannel 来进行输入交互
            if (!HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                // With data-channel input there is no input websocket, so touch and keys go
                // through the data channel.
                connect2Instance(mVInputUrl);
            }
            // Developer settings may skip the screen socket or delay it by a set time. Otherwise
            // it connects right away.
            if (DevDebugManager.getInstance().getDevDebugConfig().isNotConnectWsService()) {
                // 忽略链接ws
            } else {
                // 是否延时链接ws，参考点：测试接口链接间隔
                if (DevDebugManager.getInstance().getDevDebugConfig().isDelayConnectWsService()) {
                    mHmcpHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectWsServer(screenUrl);
                        }
                    }, DevDebugManager.getInstance().getDevDebugConfig().getDelayConnectWsServiceTime());
                } else {
                    connectWsServer(screenUrl);
                }
            }
                //Transfer socket connection
                connectTransferServer();

        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * @param inputUrl
     */
    private void connect2Instance(String inputUrl) {
        // Data-channel sessions need no input socket, and an existing connection is reused.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            LogUtils.d(TAG, "connect2Instance use DataChannel");
        } else {
            if (mWebSocketManager != null) {
                if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                    LogUtils.i(TAG, "====start2Play====already connect start play==");
                } else {
                    LogUtils.i(TAG, "====start2Play====start connect instance==");
                    ReportInput ReportInput = new ReportInput(URLEncoder.encode(inputUrl));
                    CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(ReportInput));
                    // The start time measures connect latency for network data and analytics.
                    final long time = System.currentTimeMillis();
                    if (mRequestManager != null) {
                        mRequestManager.setStartNetData("input", inputUrl, time);
                    }
                    LogUtils.e(WebSocketConnection.TAG, "start connect2Instance, retryTimes=" + mInstanceReconnectCount + ", inputUrl=" + inputUrl);
                    // Connects to the stored mVInputUrl, not the parameter, which is used only in
                    // logs and network data.
                    mWebSocketManager.connect2Instance(mVInputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {
                        @Override
                        public void onMessage(byte[] data, boolean binary) {
                        }

                        @Override
                        public void onTextMessage(String data) {
                            onInputMessage(data);
                        }

                        @Override
                        public void onFirstDiffClockSuccess(long clockDiff) {
                            LogUtils.i(TAG, "==start2Play first diff clock success");
// 第一次同步时间成功
                        }

                        @Override
                        public void onClockDiffChange(long clockDiff, int clockDiffUse) {
// 时间差值变化：clockDiff：更新的值；clockDiffUse：使用的值
                            mClockDiffUse = clockDiffUse;
                        }

                        // A connect resets input-side state: the one-time IME stop, hidden local
                        // IME, success network data, gamepad start and cleared maintenance.
                        @Override
                        public void onConnect(boolean isReconnect) {
                            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2Instance, inputUrl=" + inputUrl);
                            LogUtils.i(TAG, "====start2Play====onConnect==Success");
                            // 请关闭键盘
                            if (BaseRtcVideoView.this.sendStopIMEOneShot) {
                                BaseRtcVideoView.this.sendStopIMEOneShot = false;
                                BaseRtcVideoView.this.sendStopIME();
                            }
                            // The local IME is hidden on every connect, including reconnects.
                            mHmIMEManager.hideInput();

                            if (mRequestManager != null) {
                                mRequestManager.setResultNetData("input", "success", "", time);
                            }
                            // Sends "startGamePad:" when a joystick is already attached, so the
                            // instance knows about it from the start.
                            onInstanceConnected();
                            CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));
                            SASS_SERVER_MAINTENANCE = false;
                        }

                        // Backgrounded views ignore the drop. Otherwise the failure is recorded,
                        // then either the token is refreshed (isNeedRefreshStoken(0)) or the input
                        // socket reconnects 30 ms later.
                        @Override
                        public void onDisconnect(int code, String reason, boolean showPrompt) {
                            LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2Instance, inputUrl=" + inputUrl);
                            LogUtils.i(TAG, "====start2Play===onDisconnect===");
                            if(isBackground) {
                                return;
                            }
                            // 输入链接失败
                            String reasonStr = StringUtils.replaceSpecialStr(reason);

                            if (mRequestManager != null) {
                                mRequestManager.setResultNetData("input", "fail", code + ":" + reasonStr, time);
                            }

                            // Argument 0 selects the input-socket counter.
                            boolean isNeedRefreshStoken = isNeedRefreshStoken(0);
                            String errorMsg =  "";
                            if (mInstanceReconnectCount > 0) {
                                errorMsg += String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount);
                            }
                            ReportBaseError reportBaseError = new ReportBaseError("" + code, reasonStr + "," + errorMsg);
                            CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(reportBaseError));
                            CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(reportBaseError));
                            // No recovery while offline. The network receiver replays once the
                            // network is back.
                            if (!isNetworkOk) {
                                LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",onDisconnect(), not refresh stoken");
                                return;
                            }
                            if (SASS_SERVER_MAINTENANCE) {
                                return;
                            }
                            // A game over or a pause means the session was ended on purpose, so
                            // nothing reconnects.
                            if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
                                return;
                            } else {
                                // refreshStoken is called with disconnectStream false, so the
                                // video keeps playing while a new token is fetched.
                                if (isNeedRefreshStoken) {
                                    LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
                                    resetState();
                                    String message ="input disconnected and refresh stoken ,retry max time:"+Constants.WS_RETRY_MAX_TIMES;
                                    CountlyUtil.recordErrorEvent(message);
                                    disconnectSocketIo(true, false, false);
                                    refreshStoken(0, "InstanceSocket connect lost", false);

                                } else {

                                    // The counter grows before the delayed reconnect.
                                    // playPreparation resets it to 0 when new stream data arrives.
                                    mInstanceReconnectCount++;
                                    disconnectSocketIo(true, false, false);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            connect2Instance(mVInputUrl);
                                        }
                                    }, 30);

                                }
                            }

                        }

                        @Override
                        public void onHeartBeatSuccess() {

                        }
                    });

                }
            } else {
                CountlyUtil.recordErrorEvent("connect2Instance mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
            }
        }
    }

    public void connectWsServer(String screenUrl) {
        // Connects the screen socket unless it is already up. An empty URL is only recorded.
        LogUtils.i(TAG, "====connectWsServer====");
        // 判断ws是否已经建立连接
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
        } else {
            // This method does not check mWebSocketManager for null.
            if (TextUtils.isEmpty(screenUrl)) {
                CountlyUtil.recordEvent("12400");
            } else {
                ReportScreenUrl ReportScreenUrl = new ReportScreenUrl(URLEncoder.encode(screenUrl));
                CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(ReportScreenUrl));
                LogUtils.e(WebSocketConnection.TAG, "start connect2InstanceWsServer, screenUrl=" + screenUrl);
                mWebSocketManager.connect2InstanceWsServer(screenUrl, simpleInstanceWsServerConnectionHandler);

            }
        }

    }

    /**
     * Connect Transfer Server
     */
    private void connectTransferServer() {
        // Connects the transfer socket to the screen URL when one is set, creating the helper
        // first if needed.
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (mWebSocketManager != null) {
            if(!TextUtils.isEmpty(screenUrl)){
                if(mTransferHelper == null){
                    getTransferDelegate();
                }
                // getTransferDelegate leaves mTransferHelper null when transfer is not enabled,
                // and then null is passed as the helper.
                mWebSocketManager.connect2Transfer(screenUrl, mTransferHelper);
            }
        }
    }

    /**
     * 显示重试提示
     */
    @Override
    public void showRetryPrompt(String tag, final String errorCode, String errorMsg) {
        // Ends the session after a server or network error. It stops timers, the stream and the
        // sockets, clears service flags, informs the app with status 29 and reports the stop.
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation + "; errorCode=" + errorCode + "; errorMsg=" + errorMsg);
        // State 4 before teardown makes other handlers (for example op14 and op15) treat the
        // session as not playing.
        mPlayerState = 4;

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }
        CountlyUtil.recordEvent("12053", "2 ; " + currentStatusInfo());
        cleanTimer();
        resetState();
        stopPlay();
        disconnectWebSocket();
        isNeedShowSwitchSuccess = false;
        isGetCloudServiceSuccess = false;
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        // Detaches and resets the frame proxy so no frame callbacks run for the released stream.
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();

        // An empty server message falls back to the configured "prompt_hmcp_error" text.
        if (TextUtils.isEmpty(errorMsg)) {
            promptMsg = getMetaInfoByKey("prompt_hmcp_error");
        } else {
            promptMsg = errorMsg;
        }
        callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 29);
        recordStopGameError(errorCode, 0);

        // Elapsed seconds since startPlayTime. Example: started 90 000 ms before gives 90.
        long playDuration = (System.currentTimeMillis() - startPlayTime) / 1000L;
        sendSceneStopMessage(playDuration, ResourceManager.getString(R.string.privilin_hmcp_scene_request_err));
    }

    /**
     * Entry for access-socket messages. Messages other than type 2 go to the app, and type 2
     * payloads with an "operation" drive the session.
     */
    @Override
    public void handleMessage(String messageJson) {
        // An empty message is recorded with code -1000 and dropped.
        if (TextUtils.isEmpty(messageJson)) {
            ReportBaseError reportBaseError = new ReportBaseError("-1000", "empty");
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(reportBaseError));
            return;
        }
        try {
            // A malformed message throws here, and the catch at the end records it with code
            // -1000.
            com.privilin.hmcp.beans.Message message = JSON.parseObject(messageJson, com.privilin.hmcp.beans.Message.class);
            LogUtils.e(TAG, "handleMessage: " + messageJson);

            // Non-operation messages are reported with their payload base64-encoded and then
            // handed to the app.
            if (message.type != 2) {
                ReportSaasWSMessage reportSaasWSMessage = new ReportSaasWSMessage("1", "", StringUtils.encodeToBase64String(message.payload));
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(reportSaasWSMessage));

                forwardMessageToApplication(message);
                return;
            }

            String data = message.payload;
            com.alibaba.fastjson.JSONObject payloadObject = JSON.parseObject(data);
            // A type 2 payload without "operation" is ignored without any record.
            if (!payloadObject.containsKey("operation")) return;
            // errorCode, msg and errorMsg may be null when the payload omits them. chooseMsg turns
            // a missing errorMsg into the configured prompt.
            Integer operation = payloadObject.getInteger("operation");
            String errorCode = payloadObject.getString("errorCode");
            String msg = payloadObject.getString("msg");
            String errorMsg = payloadObject.getString("errorMsg");
            LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);

            ReportSaasWSMessage reportSaasWSMessage = new ReportSaasWSMessage("2", operation + "", StringUtils.encodeToBase64String(data));
            CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(reportSaasWSMessage));
            // Each case usually ends with UiMessageSend to the app's UI and a scene message.
            switch (operation) {
                // Op5 falls into op55's handling. It marks op5 received, which makes a later op4.5
                // be ignored and lets rePlay run again.
                case 5: // 拉流信息
                {
                    LogUtils.d(TAG, "=OperationStream==receive op5");
                    if (cloudPlayInfo != null) {
                        cloudPlayInfo.isGetOperationFiveSuccess = true;
                    } else {
                        LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetOperationFiveSuccess");
                    }
                    isOperationStreamUrlReceived = true;
                }
                // falls through to the stream handling shared with op55
                case 55: {
                    // When a download-only task is hung up, curConnectState returns to 0 so
                    // playPreparation below runs again for the new stream data.
                    if (mDownloadTaskProxy != null) {
                        boolean g3Pause = mDownloadTaskProxy.checkHangUpData();
                        DownloadMode mode = mDownloadTaskProxy.getMode();
                        if (g3Pause && mode != null && mode == DownloadMode.DOWNLOAD_ONLY) {
                            curConnectState = 0;
                        }
                    }
                    mPlayerState = 0;

                    // The time the stream URL arrived, for latency measurements.
                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    // Status for UI message 14, built before parsing so it is sent even when
                    // stream data is missing.
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);

                    // The payload is parsed a second time into the typed bean. Without a data
                    // object only the status JSON is skipped.
                    PlayStreamPayload playStreamPayload_addid = JSON.parseObject(data, PlayStreamPayload.class);
                    if (playStreamPayload_addid != null && playStreamPayload_addid.data != null) {
                        CountlyUtil.recordEvent("12242", "receive op5, reconnectStream = " + playStreamPayload_addid.data.reconnectStream);
                        // A reconnect stream tears the current stream down first, and handler case
                        // 11 later restores audio and video after the first frame.
                        if (playStreamPayload_addid.data.reconnectStream) {
                            isReconnectStream = true;
                            LogUtils.d(TAG, "reconnectStream call rePreparation() =OperationStream");
                            rePreparation();
                        }
                        // Complete WebRTC details cancel all four timers. Missing signal, TURN or
                        // room leaves the timeout running.
                        if (isRtcValidate(playStreamPayload_addid)) {
                            cleanTimer();
                        }
                        boolean getContronSuccess = false;
                        // Op55 also carries the result of the control request: code 0 means
                        // control was granted and any other code reports a pin code error.
                        if (operation == 55) {
                            int code = payloadObject.getInteger("code");
                            if (code == 0) {
                                getContronSuccess = true;
                            }
                            if (getContronSuccess) {
                                CountlyUtil.recordEvent("13313");
                                getContronResult(getContronSuccess, msg);
                            } else {
                                CountlyUtil.recordEvent("13314", errorCode);
                                getContronResult(getContronSuccess, ResourceManager.getString(R.string.pin_code_error));
                            }
                            // Marks the service as held so playPreparation can start the stream at
                            // once.
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            PlayStreamPayloadData streamData = playStreamPayload_addid.data;
                            if (streamData != null) {
                                ResolutionInfo resolutionInfo = streamData.resolutionInfo;
                                // The resolution sent by the server becomes the current choice and
                                // refreshes the UI list.
                                if (resolutionInfo != null) {
                                    currenteResolutionID = resolutionInfo.id;
                                    setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload_addid.data.resolutionInfo.id, false);
                                }
                            }
                        }
                        // A fresh stream (not a reconnect) turns on sound (unless muted) and video
                        // at once, switches to apk type 2 and signals start-play once per service.
                        if (!playStreamPayload_addid.data.reconnectStream) {
                            LogUtils.d(TAG, "=OperationStream==turn on Video and Sound");
                            if (!isAudioMute)
                                turnOnSound();
                            CountlyUtil.recordEvent("13063", "receive op5, turn on video");
                            if (cloudPlayInfo != null) {
                                cloudPlayInfo.isTurnOnVideoSuccess = true;
                            } else {
                                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isTurnOnVideoSuccess");
                            }
                            turnOnVideo();
                            currentApkType = 2;
                            // Set false by onGetCloudServiceSuccess, so the start-play status is
                            // sent once per service grant.
                            if (!isStartPlayCallBack) {
                                UiMessageSend(Constants.STATUS_START_PLAY, "");
                                isStartPlayCallBack = true;
                            }
                            // A first frame already seen means play resumed. The scene is reported
                            // and play info stops recording and is cleared.
                            if (isFirstFrameArrived) {
                                LogUtils.d(TAG, "=OperationStream==isFirstFrameArrived is true, firstFrameArrival");
                                CountlyUtil.recordEvent("12045");
                                SendSceneState.firstFrameArrival(getContext(), mListener);
                                UiMessageSend(Constants.STATUS_FIRST_FRAME_ARRIVAL, "");
                                if (cloudPlayInfo != null) {
                                    cloudPlayInfo.disable();// 1）拉流完成，停止记录；
                                    cloudPlayInfo.reset();// 2）清空记录；
                                } else {
                                    LogUtils.d(TAG, "cloudPlayInfo == null,can't disable and reset");
                                }
                            }
                        }
                        LogUtils.e(TAG, "OperationStream--OPERATION_STREAM_URL---5===" + curConnectState + "  " + currentApkType);
                        PlayStreamPayloadData streamData = playStreamPayload_addid.data;
                        // Stream data is prepared only when nothing is connecting (curConnectState
                        // 0). While a stream is prepared (1) or playing (3), a second op5 does not
                        // restart it.
                        if (streamData != null && curConnectState == 0) {
                            playPreparation(2, streamData);
                        }
                        // UI status 14 carries the network and apk type at the moment the stream
                        // URL arrived.
                        UiMessageSend(14, object.toString());
                    }
                    break;
                }
                // Interval wait: state -3, scene 1 (so restartGame replays) and timers cancelled.
                // The UI gets the prompt, position, wait count and queue list as status 13.
                case 1: // OPERATION_INTERVAL_TIME
                {
                    SendSceneState.startWait(getContext(), mListener);
                    CommonPayload commonPayload = JSON.parseObject(data, CommonPayload.class);
                    if (commonPayload != null && commonPayload.data != null) {
                        String timeFramePrompt = getIntervalTimePrompt(commonPayload, errorMsg);

                        // -3 is at most 3, so restartGame, onRestart and the network replay may
                        // replay from here.
                        mPlayerState = -3;
                        // Scene 1 makes queryScene(1L) true until a stream is prepared or the
                        // queue begins.
                        addScene(1L);
                        cleanTimer();
                        object = new JSONObject();
                        object.put("message", timeFramePrompt);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        List<CommonPayloadDataQueues> queuesArray = commonPayload.data.queues;
                        // Missing queues are sent as an empty list so the UI always gets the key.
                        if (queuesArray != null) {
                            object.putOpt("queues", JSON.toJSONString(queuesArray));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                        UiMessageSend(13, object.toString());
                    }
                }
                break;
                // Ends play after too long without input: state 4, service flag cleared, error
                // callback 11, release and stop scene.
                case 2: // no operation for too long
                {
                    // State 4 with no service flag makes later timeouts and releases skip the
                    // service-release path.
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    ErrorInfo errorCallback = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg);
                    object = callbackHmcpError(errorCallback, 11);
                    release(object.toString());
                    resetState();
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_no_operation));
                }
                break;
                // Op10 reports a wait scene and clears the current resolution, so a later
                // resolution value is taken as new.
                case 10: // 云实例正在初始化
                {
                    LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---" + operation);
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                }
                // Op9 adds scene 1, so restarts replay, and shows the instance-apply prompt
                // (status 16).
                case 9: // 云实例申请中
                {
                    addScene(1L);
                    mPlayerState = 4;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                    UiMessageSend(16, promptMsg);
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                }
                // Op11 resets to preparing and posts UI status 8 with a wait scene.
                case 11: {
                    mPlayerState = 0;
                    UiMessageSend(8, "");
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                }
                break;
                // Queueing: scene 1 removed, service flag cleared, timers stopped. With data the
                // UI gets status 7 and the state becomes -2, otherwise it stays 0.
                case 6:  //排队
                {
                    SendSceneState.needWait(getContext(), mListener);
                    removeScene(1L);
                    mPlayerState = 0;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    CommonPayload commonPayload = JSON.parseObject(data, CommonPayload.class);
                    // Without data nothing is shown and the state stays 0.
                    if (commonPayload != null && commonPayload.data != null) {
                        String queuePrompt = getQueuePrompt(commonPayload);

                        object = new JSONObject();
                        object.put("message", queuePrompt);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        CommonPayloadData payloadData = commonPayload.data;
                        List<CommonPayloadDataQueues> queuesArray = payloadData.queues;
                        if (queuesArray != null) {
                            object.putOpt("queues", JSON.toJSONString(queuesArray));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                        UiMessageSend(7, object.toString());
                        mPlayerState = -2;
                    }
                }
                break;
                //用户排队人数过多
                case 7: {
                    // Queue full: state 4, queue info for the UI as status 10, then the websocket
                    // closes.
                    removeScene(1L);
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    CommonPayload commonPayload = JSON.parseObject(data, CommonPayload.class);
                    // commonPayload is used without a null check, so a payload that fails to parse
                    // reaches the catch.
                    String toast_wait_tooMany = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                    object = new JSONObject();
                    object.put("message", toast_wait_tooMany);
                    CommonPayloadData payloadData = commonPayload.data;
                    if (payloadData != null && payloadData.queues != null) {
                        List<CommonPayloadDataQueues> queuesArray = payloadData.queues;
                        object.putOpt("queues", JSON.toJSONString(queuesArray));
                    } else {
                        object.putOpt("queues", new ArrayList<>());
                    }
                    UiMessageSend(10, object.toString());
                    disconnectWebSocket();
                }
                break;
                // Op8 marks the service as held, stops any refresh or access reconnect, and stops
                // the stream without releasing the service.
                case 8: {
                    curCloudServiceState = 2;
                    CloudStateSend(curCloudServiceState);
                    cancelRefreshStokenTask();
                    stopPlay();
                    break;
                }
                // Forced offline and same-game-elsewhere (op21) both end in game over. Error
                // callbacks 24 and 27 go to the app, then the session is released.
                case 22: // forced offline
                {
                    mPlayerState = STATE_GAME_OVER;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                    ErrorInfo errorCallback = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg);
                    object = callbackHmcpError(errorCallback, 24);
                    release(object.toString());
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_token_expire));
                }
                break;
                case 21: // same game opened elsewhere
                {
                    mPlayerState = STATE_GAME_OVER;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                    ErrorInfo errorCallback = new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg);
                    object = callbackHmcpError(errorCallback, 27);
                    release(object.toString());
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_multi_inst));
                }
                break;
                // Game over notice. The UI always gets status 15. Only when the server finished
                // the game is the session released and marked over, and otherwise a timeout scene
                // is reported.
                case 4: // game over
                {
                    PlayStreamPayload timeout_playStreamPayload = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData data_normal_exit = timeout_playStreamPayload.data;
                    // A payload without data parses but does nothing.
                    if (data_normal_exit != null) {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        object.put("finishByServer", data_normal_exit.finishByServer);
                        object.put("finishTip", data_normal_exit.finishTip);
                        UiMessageSend(15, object.toString());
                        if (data_normal_exit.finishByServer) {
                            mPlayerState = STATE_GAME_OVER;
                            object.put("status", 15);
                            object.put("errorCode", errorCode);
                            release(object.toString());
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_time_limit));
                        } else {
                            sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime) / 1000);
                        }
                    }
                    break;
                }
                // Stop warning. While playing (3) the user gets a toast with the scheduled time.
                // Otherwise the stop tip is shown and the state becomes 4.
                case 14:  // SaaS 即将停服
                {
                    PauseServicePayload pauseServicePayload = JSON.parseObject(data, PauseServicePayload.class);
                    object = new JSONObject();
                    String timeStr = "";
                    if (pauseServicePayload != null && pauseServicePayload.data != null) {
                        timeStr = pauseServicePayload.data.timeStr;
                    }
                    if (mPlayerState == 3) {
                        String tips_saas_ready_to_stop = getMetaInfoByKey("toast_saas_ready_to_stop", timeStr);
                        object.put("errorMessage", tips_saas_ready_to_stop);
                        UiMessageSend(17, object.toString());
                    } else {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(17, object.toString());
                        mPlayerState = 4;
                    }
                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    break;
                }
                // Stop prompt: always shown as status 18, and a non-playing session also moves to
                // state 4 with a maintenance scene.
                case 15: // SaaS 停服提示
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                    object = new JSONObject();
                    object.put("errorMessage", promptMsg);
                    UiMessageSend(18, object.toString());
                    if (mPlayerState != 3) {
                        mPlayerState = 4;
                        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    }
                    break;
                // Maintenance: the flag blocks reconnects and token refreshes until the next
                // input-socket connect.
                case 16: { // SaaS 已停服维护
                    SASS_SERVER_MAINTENANCE = true;
                    StopServicePayload stopServicePayload = JSON.parseObject(data, StopServicePayload.class);
                    if (stopServicePayload != null && stopServicePayload.data != null) {
                        String tips_saas_stopped = getMetaInfoByKey("tips_saas_already_stopped");
                        // The end time is put into the configured "already stopped" text. A server
                        // message overrides it.
                        String preTips = StringUtils.replaceString(tips_saas_stopped, stopServicePayload.data.endTimeText);
                        promptMsg = chooseMsg(errorMsg, preTips);

                        mPlayerState = 4;
                        UiMessageSend(19, promptMsg);
                        stopPlay();
                    }
                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_start));
                    break;
                }
                // Ops 100, 13 and 12 are only logged.
                case 100:
                    LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                    break;
                case 13:
                    LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                    break;
                case 12:
                    LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                    break;
                // Countdown info (ahead, countDown, formatter, type) goes to the UI as status 30.
                case 35: { // count down
                    PlayStreamPayload countDownWorkResult = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData playStreamPayloadData = countDownWorkResult.data;
                    if (playStreamPayloadData != null) {
                        object = new JSONObject();
                        object.put("ahead", playStreamPayloadData.ahead);
                        object.put("countDown", playStreamPayloadData.countDown);
                        object.put("formatter", playStreamPayloadData.formatter);
                        object.put("type", playStreamPayloadData.type);
                        UiMessageSend(30, object.toString());
                    }
                }
                break;
                // A tip is sent (status 31) only when its text is non-empty.
                case 36: { // playing time tip
                    PlayStreamPayload playingTimeBroadCast = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData playStreamPayloadData = playingTimeBroadCast.data;
                    if (playStreamPayloadData != null) {
                        if (!TextUtils.isEmpty(playStreamPayloadData.tip)) {
                            object = new JSONObject();
                            object.put("tip", playStreamPayloadData.tip);
                            UiMessageSend(31, object.toString());
                        }
                    }
                }
                break;
                // Exchange of control. A valid stream takes over (or restores) control: release,
                // close sockets and prepare the new stream. An invalid stream reports the failure
                // and returns the state to 3.
                case 57: { // exchange control
                    mPlayerState = 0;
                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    PlayStreamPayload playStreamPayload = JSON.parseObject(data, PlayStreamPayload.class);
                    // A valid WebRTC stream is required, and its restore flag picks exchange or
                    // restore.
                    if (isRtcValidate(playStreamPayload)) {
                        if (!playStreamPayload.data.restore) {
                            isExchangeControl = true;
                            CountlyUtil.recordEvent("13321");
                            SendSceneState.exchangeControlSuccess(getContext(), mListener);
                        } else {
                            isExchangeControl = false;
                            CountlyUtil.recordEvent("13323");
                            SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                            // A restore returns to playing right away.
                            mPlayerState = 3;
                        }
                        curCloudServiceState = 2;
                        CloudStateSend(curCloudServiceState);

                        PlayStreamPayloadData streamData = playStreamPayload.data;
                        if (streamData != null) {
                            ResolutionInfo resolutionInfo = streamData.resolutionInfo;
                            if (resolutionInfo != null) {
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                            }
                        }
                        // The old stream is released and all sockets closed before the new data is
                        // prepared.
                        if (playStreamPayload.data != null) {
                            release(true);
                            disconnectSocketIo(true, true, true);
                            playPreparation(2, playStreamPayload.data);
                        }
                        UiMessageSend(14, object.toString());
                    } else {
                        // Failure scenes distinguish exchange from restore, and a missing payload
                        // is reported as another failure.
                        if (playStreamPayload != null && playStreamPayload.data != null) {
                            if (!playStreamPayload.data.restore) {
                                CountlyUtil.recordEvent("13322");
                                SendSceneState.exchangeControlFail(getContext(), mListener);
                            } else {
                                CountlyUtil.recordEvent("13324");
                                SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                            }
                        } else {
                            CountlyUtil.recordEvent("13317");
                            SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                        }
                        mPlayerState = 3;
                    }
                    break;
                }
                // Collects the state-change reason with the error fields into JSON for
                // doStateChangeReason, which ends the session.
                case 58: { // state change reason
                    StateChangePayload stateChangePayload = JSON.parseObject(data, StateChangePayload.class);
                    String stateChangeReason = "";
                    StateChangePayloadData stateChangeData = stateChangePayload.data;
                    if (stateChangeData != null) {
                        stateChangeReason = stateChangeData.stateChangeReason;
                    }
                    JSONObject reasonObject = new JSONObject();
                    reasonObject.put("errorCode", errorCode);
                    reasonObject.put("errorMsg", errorMsg);
                    reasonObject.put("stateChangeReason", stateChangeReason);
                    doStateChangeReason(reasonObject.toString());
                    break;
                }
                // Ops 18 and 19 both only report a game-restart scene.
                case 18: {
                    LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                    sendSceneGameRestart();
                }
                break;
                case 19: {
                    LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                    sendSceneGameRestart();
                }
                break;
                // Ops 32 and 3 end the session with a retry prompt and an instance error scene.
                case 32:
                    LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                case 3:
                    LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                case 40:// 因为长时间无操作，客户端将中断连接
                {
                    PlayStreamPayload noInputTimeOutPayload = JSON.parseObject(data, PlayStreamPayload.class);
                    PlayStreamPayloadData playStreamPayloadData = noInputTimeOutPayload.data;
                    if (playStreamPayloadData != null) {
                        object = new JSONObject();
                        // The remaining no-input time comes from the payload's "ahead" field.
                        object.put("noInputRemainingTime", playStreamPayloadData.ahead);
                        String tips_reminder_no_input = getMetaInfoByKey("toast_reminder_no_input");
                        // The time is put into the configured reminder text.
                        tips_reminder_no_input = StringUtils.replaceString(tips_reminder_no_input, playStreamPayloadData.ahead + "");
                        object.put("message", tips_reminder_no_input);
                        // Only a message with data is sent with code 36.
                        UiMessageSend(36, object.toString());
                    }
                    break;
                }
                // Playing-time updates go to the UI (status 32) only when the app enabled time
                // display.
                case 37: { // playing time
                    if (isShowTime) {
                        PlayStreamPayload playingTimeUpdatePayload = JSON.parseObject(data, PlayStreamPayload.class);
                        PlayStreamPayloadData cloudReconnectStructureData = playingTimeUpdatePayload.data;
                        if (cloudReconnectStructureData != null) {
                            object = new JSONObject();
                            object.put("playingTime", cloudReconnectStructureData.playingTime);
                            UiMessageSend(32, object.toString());
                        }
                    }
                    break;
                }
                // Keep-alive result. Without a listener it is recorded and the method returns at
                // once.
                case 41: // keep-alive request result
                {
                    com.alibaba.fastjson.JSONObject jsonData = JSON.parseObject(data);
                    KeepAlivePayload keepAlivePayload = jsonData.getObject("data", KeepAlivePayload.class);
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13319", "mRequestKeepAliveListener = null");
                        return;
                    }
                    // Missing data is passed as failure with a fixed message.
                    if (keepAlivePayload == null) {
                        mRequestKeepAliveListener.onRequestAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    boolean flag = keepAlivePayload.flag;
                    mRequestKeepAliveListener.onRequestAliveResult(flag, !flag ? "request keepAlive failed" : "");
                    // The result arrived, so the pending keep-alive timeout callback is removed.
                    if (mRequestAliveTimer != null)
                        removeCallbacks(mRequestAliveTimer);
                    if (!keepAlivePayload.flag) {
                        CountlyUtil.recordEvent("13319", "keep-alive flag is false");
                    }
                    break;
                }
                case 43: { // stop keep-alive result
                    com.alibaba.fastjson.JSONObject jsonData = JSON.parseObject(data);
                    KeepAlivePayload keepAlivePayload = jsonData.getObject("data", KeepAlivePayload.class);
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13326", "mRequestKeepAliveListener = null");
                        return;
                    }
                    if (keepAlivePayload == null) {
                        mRequestKeepAliveListener.onStopAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    boolean flag = keepAlivePayload.flag;
                    mRequestKeepAliveListener.onStopAliveResult(flag, !flag ? "stop keepAlive failed" : "");
                    if (mStopAliveTimer != null)
                        removeCallbacks(mStopAliveTimer);
                    if (!keepAlivePayload.flag) {
                        CountlyUtil.recordEvent("13326", "stop-alive flag is false");
                    }
                    break;
                }
                // The keep-alive period ended. keepAliveTimeUp handles it before the listener is
                // told.
                case 42: { // keep-alive time up
                    keepAliveTimeUp(message);
                    if (mRequestKeepAliveListener != null) {
                        mRequestKeepAliveListener.onKeepAliveTimeUp();
                    }
                    break;
                }
                // Living start and stop (op53) both treat code 0 as success and pass errorMsg to
                // the living listener.
                case 51: { // living start
                    int code = payloadObject.getInteger("code");
                    boolean isSucceed = code == 0;
                    if (isSucceed) {
                        CountlyUtil.recordEvent("13302");
                    } else {
                        CountlyUtil.recordEvent("13303", errorCode);
                    }
                    if (mOnLivingListener != null) {
                        mOnLivingListener.start(isSucceed, errorMsg);
                    }
                    break;
                }
                case 53: { // living stop
                    int code = payloadObject.getInteger("code");
                    boolean isSucceed = code == 0;
                    if (isSucceed) {
                        CountlyUtil.recordEvent("13305");
                    } else {
                        CountlyUtil.recordEvent("13306", errorCode);
                    }
                    if (mOnLivingListener != null) {
                        mOnLivingListener.stop(isSucceed, errorMsg);
                    }
                    break;
                }
                // Pin code result. On success masterId and pin are read from the payload, and on
                // failure both stay empty.
                case 52: { // pin code
                    int code = payloadObject.getInteger("code");
                    boolean isSucceed = code == 0;
                    String masterId = "";
                    String pin = "";
                    if (isSucceed) {
                        CountlyUtil.recordEvent("13308");
                        PlayStreamPayload playStreamPayload_addid = JSON.parseObject(data, PlayStreamPayload.class);
                        PlayStreamPayloadData playStreamPayloadData = playStreamPayload_addid.data;
                        masterId = playStreamPayloadData.masterId;
                        pin = playStreamPayloadData.pin;
                    } else {
                        CountlyUtil.recordEvent("13309", errorCode);
                    }
                    if (mOnContronListener != null)
                        mOnContronListener.pinCodeResult(isSucceed, masterId, pin, errorMsg);
                    break;
                }
                // Control was lost. controlLost stops the stream and download, ends in state 5 and
                // cleans up.
                case 54: { // control lost
                    CountlyUtil.recordEvent("13315");
                    PlayStreamPayload controlLostPayload = JSON.parseObject(data, PlayStreamPayload.class);
                    controlLost(controlLostPayload);
                    break;
                }
                // Op4.5 for a pooled restart: stream data arrives before op5. It is prepared with
                // video and sound off (apk type 1), and WaitOperationFive waits for op5.
                case 62: // op4.5
                    LogUtils.d(TAG, "=OperationStream==receive op4.5");
                    CountlyUtil.recordEvent("12241", "receive op4.5");
                    // Once op5 has arrived in this attempt, a late op4.5 would reset the running
                    // stream, so it is ignored.
                    if (isOperationStreamUrlReceived) {
                        LogUtils.d(TAG, "already receive op5, this op4.5 is untreated");
                        CountlyUtil.recordEvent("12054", "already receive op5, this op4.5 is untreated");
                    } else {
                        // This flag keeps rePlay, onSwitchResolution and RefreshStokenTask from
                        // tearing the stream down while op5 is awaited.
                        isOperationStreamUrlPreReceived = true;
                        PlayStreamPayload playStreamPayloadUpStream = JSON.parseObject(data, PlayStreamPayload.class);
                        if (playStreamPayloadUpStream != null && playStreamPayloadUpStream.data != null) {
                            rePreparation();
                            playPreparation(1, playStreamPayloadUpStream.data);
                        }
                        startTimer(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT, WAIT_OPERATION_FIVE, "wait operation five");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure in parsing or handling is recorded with code -1000. State changes made
            // before the exception stay.
            LogUtils.e(TAG, e.getLocalizedMessage());
            ReportBaseError reportBaseError = new ReportBaseError("-1000", e.getMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(reportBaseError));
        }
    }

    /**
     * Ends play with a state-change reason. The UI gets status 42 with the reason and message,
     * then release gets the same JSON with errorCode added.
     */
    private void doStateChangeReason(String result) throws JSONException {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
        object = new JSONObject();
        // Writes the shared object field, which earlier cases also replace.
        object.put("status", 42);
        //游戏结束, 通知原因状态
        object.put("stateChangeReason",jsonObject.getString("stateChangeReason"));
        // The server message wins, and an empty one falls back to the game-over prompt.
        promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
        //显示游戏结束弹窗
        object.put("errorMsg",promptMsg);
        UiMessageSend(42, object.toString());

        //清除游戏视频流/释放服务端实例
        object.put("errorCode", jsonObject.getString("errorCode"));
        // release runs while mPlayerState is unchanged, and the game-over mark is set after.
        release(object.toString());
        //修改 mPlayerState 状态后，WS 断连时的重链逻辑便不会再执行
        mPlayerState = STATE_GAME_OVER;
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000,
                ResourceManager.getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    /**
     * Takes stream details from op5, op4.5, op57 or a stream-type switch. It resets retry
     * counters, stores URLs, parses the resolution and starts the stream at once when the service
     * is already held.
     */
    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData playStreamPayloadData) {
        // Stream data replaces any interval or apply wait, so scene 1 is cleared even when the
        // data is null.
        removeScene(1L);
        // Null data marks the stream URL as failed in play info and does nothing else.
        if (playStreamPayloadData == null) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isGetStreamUrlSuccess = false;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess false");
            }
            return;
        }
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isGetStreamUrlSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess true");
        }
        String streamType = playStreamPayloadData.streamType;
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> 0" +
                "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> 0" +
                "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> 0");
        // New stream data starts a fresh retry budget for token refresh and for both sockets.
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;

        // Anything other than "WEBRTC" is handed to changeStreamType, which passes it to the
        // stream-type listener and sets up nothing here.
        boolean isMatchStreamType = "WEBRTC".equals(streamType);
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isMatchStreamType = isMatchStreamType;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isMatchStreamType " + isMatchStreamType);
        }

        if (!isMatchStreamType) {
            //终端类型不匹配处理
            changeStreamType(apkType, playStreamPayloadData);
            return;
        }

        // apkType 1 (pooled restart stage) and 2 decide below whether video starts off.
        currentApkType = apkType;
        mVInputUrl = playStreamPayloadData.inputUrl;
        // Reads the board type from the input URL before the URLs are used.
        parseBoardType(mVInputUrl);
        screenUrl = playStreamPayloadData.screenUrl;
        if (mRequestManager != null) {
            // The download proxy gets the cloud id when a request manager exists, and always gets
            // the screen recording URL.
            mDownloadTaskProxy.setCid(mRequestManager.getCloudId());
        }
        mDownloadTaskProxy.setUrl(playStreamPayloadData.screenRecordUrl);
        //回调sdk拉流地址，屏幕分辨率信息
        callbackSdkDisplayInfo(playStreamPayloadData);
        // Marks when the socket URLs were received and checks for hung-up download work before
        // connecting.
        markWebSocketUrlTimeStamp();
        checkHangUpTask();
        // Without WebRTC info the previous signal, TURN and room values stay.
        if(playStreamPayloadData.webRtcInfo != null){
            mSignalUrl = playStreamPayloadData.webRtcInfo.signalUrl;
            mCoTurnUrl = playStreamPayloadData.webRtcInfo.coTurnUrl;
            mRoomId = playStreamPayloadData.webRtcInfo.roomId;
            mSignalV2Url = playStreamPayloadData.signalV2Url;
            mInstanceIP = "";
        }
        // Only 1 and 0 are known values, and anything else gives UNKNOWN.
        setSupportLiving(playStreamPayloadData.supportLiving);
        // An empty resolution leaves the previous stream size. Example: "1280x720" gives width
        // 1280 and height 720.
        screenResolution = playStreamPayloadData.resolutionInfo != null ? playStreamPayloadData.resolutionInfo.resolution : "";
        if (!TextUtils.isEmpty(screenResolution)) {
            // A part that is not a number throws NumberFormatException, which is not caught here.
            String[] streamScreen = screenResolution.split("x");
            if (null != streamScreen && streamScreen.length == 2) {
                streamHeight = Integer.parseInt(streamScreen[1]);
                streamWidth = Integer.parseInt(streamScreen[0]);
            }
        }
        // Kept for getQRCodeData.
        encryption = playStreamPayloadData.encryption;

        // The three connection values are URL-encoded and base64-encoded before they go into the
        // analytics record.
        String encodedUrls = URLEncoder.encode(mSignalUrl + "," + mCoTurnUrl + "," + mRoomId);
        String base64StrUrl = StringUtils.encodeToBase64String(encodedUrls);
        ReportGetStreamSuc data = new ReportGetStreamSuc("SignalUrl,CoTurnUrl,mRoomId = "+ base64StrUrl +"; apkType = "+ apkType + "; "+ currentStatusInfo(),"webrtc");
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(data));

        // State 1 means stream data is ready. onGetCloudServiceSuccess or syncSpeedVsPlay start it
        // from there.
        if (curConnectState != 5) {
            curConnectState = 1;
        }

        LogUtils.e(TAG, "=OperationStream==playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);
        // When the service is already held (2) the stream starts now. Otherwise
        // onGetCloudServiceSuccess sees curConnectState 1 and starts it.
        if (2 == curCloudServiceState) {
            syncSpeedVsPlay();
            updateRenderView();
        }

        // Pooled-restart stage one plays hidden, with sound and video off and a cover, until op5
        // arrives.
        if (apkType == 1) {
            LogUtils.d(TAG, "=OperationStream==turn off Video and Sound");
            turnOffSound();
            turnOffVideo();
            CountlyUtil.recordEvent("13062", "turn off video, add cover");
        } else {
            // Other apk types cancel the timeout and refresh timers because the stream is now
            // known.
            cleanTimerNoAccess();
        }
    }

    /**
     * Clears both op flags and, in the foreground only, arms the stream URL timeout (TimeOutTask).
     */
    @Override
    public void waitStreamUrl(String errorMsg) {
        isOperationStreamUrlReceived = false;
        isOperationStreamUrlPreReceived = false;
        //若果当前切换到后台,就不需要启动重连
        if (!isBackground) {
            // In the background no timeout is armed, and onRestart replays instead.
            createTimer(errorMsg);
        }
    }

    /**
     * Sets the flag and shows the cover over the video, and turnOnVideo undoes both.
     */
    public void turnOffVideo(){
        turnOffVideo = true;
        showScreenCover();
    }

    public void turnOnVideo(){
        turnOffVideo = false;
        hideScreenCover();
    }

    private void hideLoopTips() {
    }

    /**
     * Clock-difference reporting stops when the player is released.
     */
    @Override
    public void onPlayerRelease() {
        super.onPlayerRelease();
        stopReportClockDiffLatency();
    }

    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
    }



    /**
     * Maps the server flag to the living capability: 1 supported, 0 unsupported, anything else
     * unknown.
     */
    private void setSupportLiving(int supportLiving) {
        switch (supportLiving) {
            case 1:
                mLivingCapabilityStatus = ELivingCapabilityStatus.SUPPORTED;
                break;
            case 0:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNSUPPORTED;
                break;
            default:
                mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
        }
    }

    /**
     * Wraps a maintenance progress string in a scene message.
     */
    private void sendSceneMaitMessage(String progress) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_progress), progress);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_mait), jsonObject.toJSONString());
    }

    private void sendSceneGameRestart() {
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    /**
     * Stop scene with the elapsed seconds and a reason string, both under resource-defined keys.
     */
    @Override
    public void sendSceneStopMessage(long secToEnd, String reason) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), secToEnd);
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_reason), reason);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_stop), jsonObject.toJSONString());
    }

    private void sendSceneTimeoutMessage(long secToTimeout) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), secToTimeout);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_timeout), jsonObject.toJSONString());
    }

    /**
     * Reports a failed resolution switch with result 0, the chosen id and the current peak bit
     * rate (empty when unknown).
     */
    private void sendSceneCredError() {
        String curRate = "";
        if (mCurResolution != null) {
            curRate = mCurResolution.peakBitRate;
        }
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), 0);
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution != null ? mSetResolution.id : "");
        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), curRate);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_cred), jsonObject.toJSONString());
    }


    /**
     * Cancels all four session timers. Cancelling WaitOperationFive also clears both op flags (see
     * cancelTimer).
     */
    public void cleanTimer() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mReconnectAccess);
        cancelTimer(mRefreshStokenTask);
        cancelTimer(mWaitOperationFive);
        LogUtils.e("mTimeOutTask","cleanTimer");
    }

    /**
     * Keeps the access reconnect and the op5 wait, and cancels only the stream timeout and the
     * token refresh.
     */
    public void cleanTimerNoAccess() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mRefreshStokenTask);
        LogUtils.e("mTimeOutTask","cleanTimerNoAccess");
    }

    /**
     * Constants.VIDEO_URL_TIMER_INTVAL is in seconds: a value of 10 arms a 10 000 ms timeout with
     * the error message as its root cause.
     */
    public void createTimer(String errorMsg) {
        LogUtils.e("mTimeOutTask","==time out of timer is schedule");
        int time = Constants.VIDEO_URL_TIMER_INTVAL;
        startTimer(time * 1000, time * 1000, TIME_OUT_TASK, errorMsg);
    }

    /**
     * The service was granted. Play flags are reset, and the stream starts when its data was
     * already prepared. Otherwise the state is marked so playPreparation starts it.
     */
    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionId, int opType) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId + "====isNeedShowToast===" + isNeedShowToast +
                " ===mBitRate = " + mBitRate + "=OperationStream=");
        isGetCloudServiceSuccess = true;
        // Op type 2 keeps the first-frame flag so a resumed stream can report its first frame
        // right away in op5.
        if (opType != 2) {
            isFirstFrameArrived = false;
        }
        isReconnectStream = false;
        isStartPlayCallBack = false;
        // Only the first service of a session marks startPlayTime in start2Play.
        mIsFirstGetCloudService = isNeedShowToast;
        // curConnectState 1 means playPreparation ran before this answer. In that case streaming
        // starts here, and otherwise the service is marked as held (2).
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState =  2;
            CloudStateSend(2);
        }
        // A server resolution becomes current, is stored for later requests and refreshes the
        // resolution list.
        if (!TextUtils.isEmpty(resolutionId)) {
            currenteResolutionID = resolutionId;
            CountlyUtil.mResolutionID = resolutionId;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID,false);
        }
    }

    /**
     * Meta info arrives after the service request. Only message type -16711936 is handled here.
     */
    @Override
    public void onReceiveMetaInfos(int messageType, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfos, Map<String, List<ResolutionInfo>> streamersResolutionList, List<IntroImageInfo> introImageInfos) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(messageType, metaInfos, tipsInfos, streamersResolutionList, introImageInfos);
        switch (messageType) {
            case -16711936:
                // After a stream-type switch, the IME type comes from the switch data when the
                // server allows a client choice. Otherwise it comes from the server config.
                if (null != switchStreamTypeData && null != switchStreamTypeData.clientImeType) {
                    mClientImeType = switchStreamTypeData.clientImeType;
                    int serverImeType = mGlobalConfig.getServerImeType(metaInfos);
                    // A client IME source of -1 means no preference, and then the server type is
                    // used.
                    boolean isAbaSwitchEnabled = mGlobalConfig.parseClientImeTypeEnable(metaInfos)
                            && mClientImeType.imeTypeSource != -1;
                    if (isAbaSwitchEnabled) {
                        Constants.CONFIG_IME_TYPE = mClientImeType.imeTypeSource;
                        mIMEConfig.setClientImeType(Constants.CONFIG_IME_TYPE);
                    } else {
                        Constants.CONFIG_IME_TYPE = serverImeType;
                        mIMEConfig.setClientImeType(-1);
                    }
                    LogUtils.d(TAG, "client_ime_type-> after switch to rtmp, Constants.CONFIG_IME_TYPE=" + Constants.CONFIG_IME_TYPE);
                    mIMEConfig.parseConfig(metaInfos);
                    mIMEConfig.setCurrentIMEType(Constants.CONFIG_IME_TYPE);
                }
                mMetaInfos = metaInfos;
                mTipsInfo = tipsInfos;

                // Only the WebRTC resolution list is used, and it is applied when a resolution id
                // is already known.
                mResolutionList = streamersResolutionList.get("WEBRTC");
                if (mResolutionList != null && currenteResolutionID != null) {
                    setResolutionList(mResolutionList, currenteResolutionID,false);
                }

                // Only the first intro image is kept.
                if (introImageInfos != null && introImageInfos.size() > 0) {
                    mIntroImageInfo = introImageInfos.get(0);
                }
                UiMessageSend(33,"");
                //初始化按键映射配置
                String contents = getMetaInfoByKey("key_map_content_tv");
                LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + contents);
                // Mappings load after every meta info message, so a new config replaces the old
                // mapping.
                initButtonMappings(contents);
                break;
            default:
                break;
        }
    }

    /**
     * Results from the request manager, keyed by op type: 1 waiting, -1 access failure, 201 switch
     * failed, 102 bit rate too low, 0 refresh, 2 heartbeat, 3 state change, 4 stream-type switch,
     * 5 renderer, 6 IME type.
     */
    @Override
    public void onResponse(int opType, String resultCode) {
        switch (opType) {
            // The waiting status is shown only before the game starts.
            case 1:
                if (!isGameStart) {
                    UiMessageSend(8,"");
                }
                break;
            // Access failure in the foreground. Fewer than 5 attempts (0 to 4) reconnect when the
            // session is still at or below playing. The 5th failure ends with error 100099001
            // (plus cid), or with a control failure in control sessions.
            case -1:
                if (!isBackground) {
                    //网络连接失败时重连次数不能超过hmcp sdk的限制
                    if (mWsReconnectCount < MAX_CONNECT_WS_SERVER_COUNT) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        // 当次实例链路已释放并走下一次实例重试时，不再走本次实例的ws重连
                        if (mPlayerState <= 3) {
                            reconnectAccess("access disconnect " + resultCode);
                        }
                    } else {
                        String prompt = "100099001";
                        if (null != mRequestManager && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                            prompt += "-" + mRequestManager.getCloudId();
                        }
                        // A control session reports the failure to the control listener instead of
                        // showing the retry prompt.
                        if (isGetContron) {
                            getContronResult(false, prompt);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", prompt, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            // The server refused the resolution switch. The state and resolution list are restored
            // and the app is told.
            case 201:
                onSwitchResolutionError();
                break;
            // Only the minimum bit rate result is handled: a toast and a stop scene with 0
            // seconds.
            case 102:
                if (Constants.MINIMUM_BITRATE.equals(resultCode)) {
                    UiMessageSend(26, getMetaInfoByKey("toast_speed_lower_bitrate"));
                    sendSceneStopMessage(0, ResourceManager.getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
            // A refresh result starts a token refresh with no delay.
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            // A good heartbeat restores the full access reconnect budget.
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                mWsReconnectCount = 0;
                break;
            // resultCode holds a JSON with errorCode, errorMsg and stateChangeReason.
            case 3:
                try {
                    doStateChangeReason(resultCode);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            // A stream-type switch answer: the stored switch data is prepared as a stream.
            case 4:
                doSwitchStreamType();
                break;
            // The renderer is chosen from the SDK's current video view type.
            case 5:
                setRender(HmcpManager.getInstance().getVideoViewType());
                break;
            // IME type after an instance connects. Control sessions use native only when the
            // server config says native. New instances may use the client choice when allowed, and
            // replayed instances (resultCode "1") keep their type.
            case 6:
                if (isGetContron) {
                    if (mGlobalConfig.getServerImeType(mGlobalConfig.configs) == Constants.CONFIG_IME_TYPE_NATIVE) {
                        mClientImeType.imeType = Constants.CONFIG_IME_TYPE_NATIVE;
                    } else {
                        mClientImeType.imeType = -1;
                    }
                } else {
                    boolean isReplay = "1".equals(resultCode);
                    LogUtils.d(TAG, "client_ime_type->apply instance status: " + (isReplay ? "replay" : "new"));
                    if (isReplay) {
                        // 重放实例不做处理
                    } else {
                        // With the server set to native, the client type is cleared (-1).
                        boolean isServerEnableLocalIme = mGlobalConfig.configs != null
                                && !mGlobalConfig.configs.isEmpty()
                                && mGlobalConfig.getServerImeType(mGlobalConfig.configs) == Constants.CONFIG_IME_TYPE_NATIVE;
                        if (isServerEnableLocalIme) {
                            mClientImeType.imeType = -1;
                        } else {
                            // The client choice applies only when the config exists, allows client
                            // types and the client gave a source. Even then only a native choice
                            // is copied.
                            boolean isAbaSwitchEnabled = mGlobalConfig.configs != null
                                    && !mGlobalConfig.configs.isEmpty()
                                    && mGlobalConfig.parseClientImeTypeEnable(mGlobalConfig.configs)
                                    && mClientImeType.imeTypeSource != -1;
                            if (isAbaSwitchEnabled) {
                                if (mClientImeType.imeTypeSource == Constants.CONFIG_IME_TYPE_NATIVE) {
                                    mClientImeType.imeType = mClientImeType.imeTypeSource;
                                    LogUtils.d(TAG, "client_ime_type->apply instance status: after 7682 connected switch ime to 1, cause client ime type is 1");
                                }
                            } else {
                                mClientImeType.imeType = -1;
                                LogUtils.d(TAG, "client_ime_type->apply instance status: after 7682 connected nothing to do, cause client ime disable");
                            }
                        }
                        mIMEConfig.setCurrentIMEType(Constants.CONFIG_IME_TYPE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only with stored switch data that carries play data. Access is reconnected with api
     * type 1 when the service is held, then the data is prepared as a held service.
     */
    private void doSwitchStreamType() {
        if (null != switchStreamTypeData && null != switchStreamTypeData.playData) {
            int apkType = 0;
            if (isGetCloudServiceSuccess) {
                apkType = 1;
            }
            if (null != mRequestManager) {
                mRequestManager.connect2Access(apkType, false);
            }

            PlayStreamPayloadData playData = switchStreamTypeData.playData;
            // Setting 2 first makes playPreparation start streaming at once.
            curCloudServiceState = 2;
            // Uses the current apk type, not the one in the switch data.
            playPreparation(currentApkType, playData);
            JSONObject jo = new JSONObject();
            try {
                jo.put("switchResolutionList", true);
                if (playData.resolutionInfo != null && playData.resolutionInfo.id != null) {
                    jo.put("defaultChoiceId", playData.resolutionInfo.id);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // UI status 43 tells the app to refresh its resolution list, preselecting the stream's
            // resolution when it has one.
            UiMessageSend(43, jo.toString());
        }
    }

    /**
     * 切换码率错误
     */
    private void onSwitchResolutionError() {
        // State 3 is sent again and the list reset to the current id, so the UI returns to the
        // working resolution.
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID,false);
        callbackSwitchResolutionFailed();
    }

    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();
        UiMessageSend(21,"");
    }

    /**
     * The literal "null" marks an app-initiated release: stopByApp becomes 1 and no error code can
     * be parsed.
     */
    @Override
    public void release() {
        release("null");
    }

    /**
     * 释放
     */
    @Override
    public void release(String errorInfoStr) {
        // Releases the session with an error JSON. It records the call stack, resets play info,
        // reports the stop, cancels downloads, IME work and keep-alive timers, and then stops the
        // service, timers and stream.
        removeScene(1L);
        //获取调用堆栈
        String detail = StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable()));
        // An empty argument is recorded as "error".
        CountlyUtil.recordErrorEvent("release(error) " + (TextUtils.isEmpty(errorInfoStr) ?"error": errorInfoStr) +"; "+ detail);
        if (IjkVideoView.cloudPlayInfo != null) {
            IjkVideoView.cloudPlayInfo.reset();
        } else {
            LogUtils.d(TAG , "cloudPlayInfo == null,can't reset ");
        }
        recordLifeCycleEvent("release: "+errorInfoStr);
        LogUtils.i(TAG, "==release===");

        CountlyUtil.recordEvent("12053", "1 ; " +
                currentStatusInfo());
        String errorCode = "";
        // A string that is not JSON, or JSON without "errorCode", leaves errorCode empty. The
        // exception is only printed.
        try {
            JSONObject jsonObject = new JSONObject(errorInfoStr);
             errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the exact "null" string counts as stopped by the app. Error JSON strings give 0.
        int stopByApp = 0;
        if ("null".equals(errorInfoStr)) {
            stopByApp = 1;
        }
        recordStopGameError(errorCode, stopByApp);
        // Refresh and reconnect timers are cancelled early so they cannot restart the session
        // during teardown.
        cancelRefreshStokenTask();
        unregisterReceiver();
        if (mDownloadTaskProxy != null){
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null,null);
        }
        sendWsMessageRecord("STOP_RECORD");
        // The recording stop is sent before the sockets close.
        disconnectWebSocket();
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "release";
            result.reportMessage = "release";
            this.switchIMECallback(result);
        }

        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("release");
        }
        if (mRequestAliveTimer != null) {
            removeCallbacks(mRequestAliveTimer);
            mRequestAliveTimer = null;
        }
        if (mStopAliveTimer != null) {
            removeCallbacks(mStopAliveTimer);
            mStopAliveTimer = null;
        }
        if (null != mCloudFileManager) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        // Timers, stream and state are cleared last, after the server was asked to stop the
        // service.
        cleanTimer();
        stopPlay();
        resetState();
        // The frame proxy is detached so no frame callbacks reach the released stream.
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
        unregisterScreenMonitor();
    }

    /**
     * Resets the service state to 0 and tells the app. The connect state returns to 0 unless it is
     * the pause mark 5.
     */
    public void resetState() {
        LogUtils.i(TAG, "==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(curCloudServiceState);
        if (curConnectState != 5) {
            curConnectState = 0;
        }
    }

    /**
     * 接收云端下发的信息进行处理
     */
    private void forwardMessageToApplication(com.privilin.hmcp.beans.Message messageObj) {
        // Type-other-than-2 messages. Those with ack 0 go to the listener and may switch the input
        // device, and others are server echoes that remove the message from the resend list.
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + messageObj.ack);
        // messageObj.ack : 0-表示云端给客户端下发的消息，其他-表示手机端发给云端，但是没有收到ack的消息
        if (messageObj.ack == 0) {
            // The message goes to the app before the payload is checked, and a payload that is not
            // JSON is only printed.
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(messageObj);
            }
            //消息状态为200时发送输入设备切换
            if(!TextUtils.isEmpty(messageObj.payload)){
                try {
                    JSONObject jsonObject = new JSONObject(messageObj.payload);
                    int status = jsonObject.optInt("status", 0);
                    // Status 200 reports a virtual gamepad with virtual-touch operation, once per
                    // device change.
                    if(status == INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED ) {
                        sendInputDevice(INPUT_DEVICE_VIRTUAL_GAMEPAD, INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // A message with an ack is treated as our own message confirmed by the server.
            LogUtils.i(TAG, "this message is send by server, remove message from resend list");
            if (null != mMessageManager) {
                mMessageManager.removeSendMessage(true, messageObj);
            }
        }
    }

    /**
     * Turns touch into normalized "mouse" commands: down 1, up 2, move 3. Moves go out for every
     * pointer, cancels send an up for every pointer, and other actions send once after the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when not playing lets touches fall through to other views.
        if (!isPlaying()) {
            return false;
        }
        // 发送给云端的事件类型：1-按下，2-抬起，3-移动
        int eventType = 0;
        // Stays null for unhandled actions. sendMotionEvent would then fail on the null point.
        FPoint movePoint = null;
        // The masked action separates extra fingers (POINTER_DOWN and POINTER_UP) from the first
        // and last.
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            // Extra and first fingers are handled the same way: the point under the acting pointer
            // is recorded under its id and sent as a down.
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                eventType = 1;
                movePoint = calculatePoint(event);
                final int actionPointerDownId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(actionPointerDownId, movePoint);
                break;
            case MotionEvent.ACTION_DOWN:
                LogUtils.d(TAG, "ACTION_DOWN");
                eventType = 1;
                movePoint = calculatePoint(event);
                final int actionDownId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(actionDownId, movePoint);
                break;
            // Every pointer's position is sent and recorded, so a two-finger drag sends two move
            // commands per event.
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "ACTION_MOVE");
                eventType = 3;
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        final int actionMovePointerId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        sendMotionEvent(eventType, movePoint);
                        mHistoryPoints.put(actionMovePointerId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Lift of one finger or of the last finger. The lift point comes from mTouchUpPolicy
            // (see calculateUpPointer).
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            // A cancel lifts every pointer at its current position and forgets its history.
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, "ACTION_CANCEL " + MotionEventCompat.getActionIndex(event));
                eventType = 2;
                for (int i = 0; i < event.getPointerCount(); i++) {
                    movePoint = calculatePoint(event, i);
                    mHistoryPoints.remove(event.getPointerId(i));
                    sendMotionEvent(eventType, movePoint);
                }
                break;
        }
        // Move and cancel have already sent per pointer, and every other action sends its single
        // command here.
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(eventType, movePoint);
        }
        return true;
    }
    /**
     * mTouchUpPolicy 1 sends a final move before the lift. Any other value lifts at the last
     * recorded point.
     */
    private FPoint calculateUpPointer(MotionEvent event) {
        if (mTouchUpPolicy == 1) {
            return calculateUpPointerNormal(event);
        } else {
            return calculateUpPointerSpecial(event);
        }
    }

    /**
     * Sends a move to the lift position first, so the remote finger reaches it before the up that
     * follows.
     */
    private FPoint calculateUpPointerNormal(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        sendMotionEvent(ACTION_MOVE_TYPE, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        final Integer actionPointerUpId = event.getPointerId(event.getActionIndex());
        mHistoryPoints.remove(actionPointerUpId);
        return movePoint;
    }

    /**
     * Replaces a lift point that differs from the finger's last recorded move. Example: last move
     * (0.40, 0.50) and lift reading (0.42, 0.50) lift at (0.40, 0.50).
     */
    private FPoint calculateUpPointerSpecial(MotionEvent event) {
        FPoint movePoint = calculatePoint(event);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        final Integer actionPointerUpId = event.getPointerId(event.getActionIndex());
        //抬起点与该手指最后记录的点不同时，以记录的点作为抬起点
        if (mHistoryPoints.containsKey(actionPointerUpId)) {
            FPoint lastUpPoint = mHistoryPoints.get(actionPointerUpId);
            if (lastUpPoint != null && !movePoint.equals(lastUpPoint)) {
                movePoint.x = lastUpPoint.x;
                movePoint.y = lastUpPoint.y;
                LogUtils.d(TAG, "lastUpPoint != movePoint, and fix up point : " + movePoint);
            }
            mHistoryPoints.remove(actionPointerUpId);
        }
        return movePoint;
    }
    /**
     * Clamps into [0, 0.9999]: 1.2 gives 0.9999, -0.1 gives 0, 0.5 stays 0.5.
     */
    private float formatValue(float val) {
        if (val < 0) {
            val = 0;
        } else if (val >= 1) {
            val = 0.9999f;
        }
        return val;
    }
    /**
     * Converts view pixels to stream coordinates through the render view, using the portrait or
     * landscape mapping for the current orientation, then clamps.
     */
    private FPoint calculatePoint(MotionEvent ev, int pointerIndex) {
        float rawX = MotionEventCompat.getX(ev, pointerIndex);
        float rawY = MotionEventCompat.getY(ev, pointerIndex);
        float x, y;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            x = mRenderView.getPortaitX(rawX, rawY);
            y = mRenderView.getPortaitY(rawX, rawY);
        } else {
            x = mRenderView.getLandscapeX(rawX, rawY);
            y = mRenderView.getLandscapeY(rawX, rawY);
        }
        FPoint movePoint = new FPoint();
        movePoint.x = formatValue(x);
        movePoint.y = formatValue(y);
        return movePoint;
    }
    /**
     * Uses the index MotionEventCompat.getActionIndex gives for the event, and passes it on to the
     * indexed overload.
     */
    private FPoint calculatePoint(MotionEvent ev) {
        int index = MotionEventCompat.getActionIndex(ev);
        return calculatePoint(ev, index);

    }

    /**
     * Runs when the network is lost. It reports error 100099011 to the app, cancels downloads,
     * stops the stream, resets state and stops refreshes, then reports a stop scene and sets state
     * 4.
     */
    private void notifyNetworkChanged() {
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            String errorCode = "100099011";
            if (null != mRequestManager && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode = errorCode + "-" + mRequestManager.getCloudId();
            }
            // The decorated text looks like "<timeout message>[100099011-cid]". Only errorMsg and
            // the listener get it, while "errorCode" keeps the bare code.
            errorCode = ResourceManager.getString(R.string.privilin_hmcp_net_timeout) + "[" + errorCode + "]";
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage",ResourceManager.getString(R.string.privilin_hmcp_net_timeout)).put("errorMsg", errorCode), 6);

            String errorInfo = errorCode + "," + "notifyNetworkChanged";
            CountlyUtil.recordEvent("13506", errorInfo);
            if (mListener != null) {
                mListener.onPlayerError(errorCode, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
            }
            if (null != mCloudFileManager) {
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            // The arguments to stopPlay differ from the teardown in rePreparation (true, false).
            stopPlay(false, true);
            resetState();
            cancelRefreshStokenTask();

            String errorMsg = ResourceManager.getString(R.string.privilin_hmcp_scene_network_off);
            long playTime = (System.currentTimeMillis() - startPlayTime) / 1000;
            sendSceneStopMessage(playTime, errorMsg);
            mPlayerState = 4;
        }
    }


    /**
     * 发送手势事件
     *
     * @param action
     *            事件类型
     * @param point
     *            触摸点坐标
     */
    public void sendMotionEvent(int action, FPoint point) {
        // 事件有效性验证
        if (point.x > 1) {
            // Clamps the point into [0, 1], which also changes the caller's FPoint.
            point.x = 1;
        }
        if (point.x < 0) {
            point.x = 0;
        }

        if (point.y > 1) {
            point.y = 1;
        }
        if (point.y < 0) {
            point.y = 0;
        }
        // 云指令部分
        String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", action, point.x, point.y);

        // Locale.US keeps "." as the decimal separator in any locale: action 1 at (0.5, 0.25)
        // becomes "mouse:1:0.5000,0.2500".
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmDCInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            // A missing data-channel device or websocket manager is recorded and the event is
            // dropped.
            if (hmDCInput != null) {
                hmDCInput.send(eventContent, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
                try {
                    CountlyUtil.recordErrorEvent("sendMotionEvent() hmDCInput == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }
        } else {
            if (mWebSocketManager != null) {
                LogUtils.d(TAG, "==sendEventContent = " + eventContent);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            } else {
                try {
                    CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {

                }
            }
        }
    }



    /**
     * Reports the start-playing scene to the listener.
     */
    private void showVideoDialog() {
        LogUtils.i(TAG, "timeframe==showVideoDialog = ");
        SendSceneState.startPlayingTitles(getContext(), mListener);
    }

    /**
     * Starts streaming once the service is held and stream data is ready (curConnectState 1),
     * unless the app holds the start or a download-only task intercepts it.
     */
    public void syncSpeedVsPlay() {
        // the stream starts once the app starts it (HmcpVideoView.startPlay)
        if (waitForStart(this::syncSpeedVsPlay)) {
            // waitForStart keeps this method as the callback and returns true while the app holds
            // the start, and the call then ends here.
            return;
        }
        // A resumed download-only task opens only the screen socket for file data. The game is
        // marked started and the UI gets status 45 without video.
        if (continueDownloadTask(null) && null != mDownloadTaskProxy && null != mDownloadTaskProxy.getMode() && mDownloadTaskProxy.getMode() == DownloadMode.DOWNLOAD_ONLY) {
            String msg = "intercept play stream when continue task";
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            connectWsServer(screenUrl);
            isGameStart = true;
            UiMessageSend(45, "");
            return;
        }
        // Other download-only cases also skip video and only connect the screen socket.
        if (isInterceptStreaming()) {
            connectWsServer(screenUrl);
            UiMessageSend(45, "");
            LogUtils.d(TAG, "download-file: intercept play stream");
            return;
        }
        // The service is marked as streaming (3) before the checks below, so a later
        // playPreparation does not start a second time.
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);
        // Without prepared stream data this waits. playPreparation sets 1 and calls back here when
        // the service is 2.
        if(curConnectState != 1){
            return;
        }

        if (mPlayerState == STATE_GAME_OVER) {
            return;
        }
        // After start2Play the connect state is 3, so a repeated call returns at the check above.
        start2Play();
        curConnectState = 3;
    }

    /**
     * A non-empty server message wins over the configured prompt.
     */
    @Override
    public String chooseMsg(String errorMsg, String prompt) {
        if (TextUtils.isEmpty(errorMsg)) {
            return prompt;
        }
        return errorMsg;
    }

    /**
     * Clears living capability and goes through rePlay's guards and teardown.
     */
    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===reconnection ====" + curConnectState);
        setSupportLiving(-1);
        rePlay();

    }


    /**
     * 切换分辨率
     */
    @Override
    public boolean onSwitchResolution(int type, ResolutionInfo resolutionInfo, int switchType) {
        // Refuses in download-only mode, while waiting for op5, during a control exchange, without
        // a request manager, and when the request pre-check refuses. Otherwise it tears down
        // sockets and asks the server for the new resolution.
        recordLifeCycleEvent("onSwitchResolution_level");
        // The UI gets status 21 (switch failed), and the JSON built here is not sent.
        if (isInterceptStreaming()) {
            String msg = "not allow switch resolution in download only mode";
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error_code", 1);
                jsonObject.put("message", "download only mode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(21, "");
            return false;
        }
        // Switching now would tear down the op4.5 stream before op5 comes.
        if (isWaitStreamUrlPre()) {
            String msg = "onSwitchResolution cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, msg);
            CountlyUtil.recordEvent("12200",msg);
            return false ;
        }
        // During an exchange the switch fails through the same path as a server refusal.
        if (isExchangeControl) {
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }

        if (mRequestManager == null) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            return false;
        }

        // Pre-check 201 is the same gate entryQueue uses, and a refused request is recorded with
        // its reason.
        RequestPreCheck taskAllow = mRequestManager.preCheck(201);
        if (!taskAllow.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check " + taskAllow);
            return false;
        }

        // A null resolution returns false with no callback.
        if (null != resolutionInfo) {
            setSupportLiving(-1);
            resetState();
            mSetResolution = resolutionInfo;
            // Checks the access state before the sockets close, then disconnects all three so the
            // new stream can bring them up.
            checkAccessState();
            disconnectSocketIo(true , true , true);
            isNeedShowSwitchSuccess = true;
            // Marks that a success notice should be shown when the new stream plays.
            mRequestManager.switchResolution(resolutionInfo.id, switchType);
            String mSourceBitRate= "";
            if(mCurResolution != null) {
                String bitRate = mCurResolution.bitRate;
                String id = mCurResolution.id;
                mSourceBitRate = mCurResolution.peakBitRate; //峰值码率
            }

            // The scene reports the previous and target peak bit rates and whether the switch was
            // automatic.
            com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
            data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_source), mSourceBitRate);
            data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_des), resolutionInfo.peakBitRate); //峰值码率
            data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_method), mSwitchAuto ? 1 : 0);
            sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_crst), data.toJSONString());
            // 自动清晰度则不更新码率
            if (!mSwitchAuto) {
                // A manual switch stores the new bit rate for future requests, while an automatic
                // switch keeps the previous one.
                mBitRate = getCurrentBitRate();
            }
            // The auto flag applies to one switch only.
            mSwitchAuto = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isSwitchAuto(){
        return mSwitchAuto;
    }
    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public  void setScreenWidth(int width){
        this.screenWidth = width ;
    }

    @Override
    public void setScreenHeight(int height){
        this.screenHeight = height;
    }

    /**
     * 开始播放
     */
    @Override
    public void play() {
        // Starts the request with the settings already stored by play(Bundle) or the private play.
        recordLifeCycleEvent("play");
        playInternal();
    }
    /**
     * 开始播放SDK内部判断
     */
    @Override
    public void startPlay() {
        // Initializes the SDK and then plays with the stored settings. It checks the network first
        // and creates managers when missing.
        recordLifeCycleEvent("startPlay");
        UiMessageSend(8, "");
        // Offline start reports error callback 6 and sends no request.
        if (getCurrentNetType() < 0) {
            String errorCode = "100099011";
            callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage",ResourceManager.getString(R.string.privilin_hmcp_net_error)), 6);
            String errorInfo = errorCode + "," + "startPlay";
            CountlyUtil.recordEvent("13506", errorInfo);
            return;
        }
        if (mRequestManager == null) {
            initManager();
        }

        mHmcpManager = HmcpManager.getInstance();
        // The play itself runs in the init success callback. Init failure is only logged.
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {

                // The name is cleared before play so its "already configured" guard lets this
                // restart through, then passed back in.
                String appName = mAppName;
                mAppName = "";
                setChangeStreamStatus(false);
                play( mOrientation,  mHPlayTime,  mPriority,  mAppId,  appName,  mToken, mExtraId,-1.0F);

            }

            @Override
            public void fail(String err) {
                LogUtils.i(TAG, "HmcpManager.init fail " + err);
            }
        });


    }

    /**
     * @param mIsAhead 预拉起
     */
    @Override
    public void startPlay(boolean mIsAhead) {
        // With managers present this replays with the pre-launch flag. Otherwise a full start
        // runs.
        this.mIsAhead = mIsAhead;
        if(mRequestManager != null){
            mRequestManager.setIsAhead(mIsAhead);
            rePlay();
        }else{
            startPlay();
        }
    }

    /**
     *  更新gameUid
     */
    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        // The token changes only after success and only when the bundle has a non-empty "cToken",
        // even if success reports false.
        if (mRequestManager != null) {
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener() {
                @Override public void success(boolean bool) {
                    if (listener!= null) listener.success(bool);
                    if(!TextUtils.isEmpty(bundle.getString("cToken"))){
                        mToken = bundle.getString("cToken");
                    }
                }

                @Override public void fail(String error) {
                    if (listener != null) listener.fail(error);
                }
            });
        } else {
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }


    @Override
    public String getQRCodeData() {
        JSONObject payData = new JSONObject();
        try {
            // URLs and resolution are added only when the SDK allows them. Encryption and
            // orientation are always present.
            if (Constants.GET_QR_CODE_DATA) {
                payData.put("screenShotUrl", screenUrl);
                payData.put("screenResolution", screenResolution);
                payData.put("inputUrl", mVInputUrl);
            }
            payData.put("encryption", encryption);
            // Orientation code: 0 landscape, 1 otherwise.
            payData.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1); // Orientation 0:横屏 1:竖屏
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return payData.toString();
    }

    @Override
    public String getInputUrl() {
        return Constants.GET_INPUT ? mVInputUrl : null;
    }

    /**
     * Enters the queue when pre-check 201 allows it. Otherwise error 100201005 (plus cid) is
     * reported with callback status 29.
     */
    @Override
    public void entryQueue() {
        if (mRequestManager != null) {
            RequestPreCheck requestPreCheck = mRequestManager.preCheck(201);
            if (requestPreCheck.requestAllow) {
                mRequestManager.getCloudService(1, 0);
                CountlyUtil.recordEvent("12019");
            } else {
                String errorCode = "100201005";
                String cid = this.getCid();
                if (!TextUtils.isEmpty(cid)) {
                    errorCode = errorCode + "-" + cid;
                }
                String errorMsg = errorCode + "[enryQueue failed, cause: " + requestPreCheck.msg + "]";
                ErrorInfo errorInfo = new ErrorInfo()
                        .put("errorCode", errorCode)
                        .put("errorMessage", errorMsg);
                callbackHmcpError(errorInfo, 29);
                CountlyUtil.recordErrorEvent(errorMsg);
                LogUtils.e(TAG, errorCode);
            }
        } else {
            CountlyUtil.recordErrorEvent("entryQueue() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void exitQueue() {
        CountlyUtil.recordEvent("10039");
    }

    /**
     * 获取播放参数回调
     */
    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        // Shared play info, which onDestroy clears and may be null.
        return cloudPlayInfo;
    }

    /**
     * Starts a timer of the given type after cancelling that type's previous one, so each type has
     * at most one running. Unknown types do nothing.
     */
    public void startTimer(long millisInFuture, long countDownInterval, int type, String rootCause) {
        switch (type) {
            case REFRESH_STOKEN_TASK:
                cancelTimer(mRefreshStokenTask);
                mRefreshStokenTask = new RefreshStokenTask(millisInFuture, countDownInterval);
                mRefreshStokenTask.start();
                break;
            case RECONNECT_ACCESS:
                cancelTimer(mReconnectAccess);
                mReconnectAccess = new ReconnectAccess(millisInFuture, countDownInterval);
                mReconnectAccess.start();
                break;
            case TIME_OUT_TASK:
                cancelTimer(mTimeOutTask);
                mTimeOutTask = new TimeOutTask(millisInFuture, countDownInterval, rootCause);
                mTimeOutTask.start();
                break;
            case WAIT_OPERATION_FIVE:
                cancelTimer(mWaitOperationFive);
                mWaitOperationFive = new WaitOperationFive(millisInFuture, countDownInterval);
                mWaitOperationFive.start();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores null. Because cleanTimer also comes through here, any cleanTimer call while a
     * WaitOperationFive exists clears both op flags, since that field is never set back to null.
     */
    public void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer == null) return;
        if (countDownTimer instanceof WaitOperationFive) {
            isOperationStreamUrlReceived = false;
            isOperationStreamUrlPreReceived = false;
        }
        countDownTimer.cancel();
    }

    /**
     * Sends "<keycode>:<key>". For example onKeyDown sends "keyDown:<code>" for keys with a mapped
     * code.
     */
    @Override
    public void sendKeyboardEvent(String keycode, int key) {
        int updown = key;
        String eventContent = keycode + ":" + updown;
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {//rtc 通道
            HmInput hmdcInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmdcInput != null) {
                hmdcInput.send(eventContent, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else {//websocket 通道
            if (mWebSocketManager != null) {
                LogUtils.d(TAG, "sendKeyboardEvent---" + eventContent);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            }
        }
    }

    /**
     * Returns null without a request manager.
     */
    @Override
    public ArrayList getNetText() {
        if (mRequestManager != null) {
            return mRequestManager.getNetText();
        } else {
            return null;
        }
    }

    /**
     * Returns null without a request manager or frame delay info. Otherwise the clock offset and
     * board type are added, and the decoded fps and frame rates are copied into the "real" fields.
     */
    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if (mRequestManager != null) {
            HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
            if (hmFrameDelayInfo == null) {
                return null;
            }
            LogUtils.d(TAG, "hmFrameDelayInfo :" + hmFrameDelayInfo);
            RtcVideoDelayInfo videoDelayInfo = new RtcVideoDelayInfo(hmFrameDelayInfo,mClockDiffUse);
            videoDelayInfo.setBoardType(boardType);
            videoDelayInfo.setGameRealFps((int) videoDelayInfo.getVideoFps());
            videoDelayInfo.setRealFrameRateDecode(videoDelayInfo.getFrameRateDecode());
            videoDelayInfo.setRealFrameRateOutput(videoDelayInfo.getFrameRateOutput());
            return videoDelayInfo;
        } else {
            return null;
        }
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    /**
     * The report manager's latest delay info, or null when it is missing.
     */
    @Override
    public VideoDelayInfo getReportDelayInfo() {
        if (videoViewDelayReportManager == null) {
            return null;
        }
        return videoViewDelayReportManager.getReportDelayInfo();
    }

    /**
     * In the background nothing happens and the listener is not stored. Otherwise managers are
     * prepared and the start goes out with the SDK's cloud id. Its result arrives as op51.
     */
    @Override
    public void startLiving(String controlText, String streamUrl, OnLivingListener onLivingListener) {
        //游戏切后台 直接return
        if (isBackground) return;

        mOnLivingListener = onLivingListener;
        requestPrepare();
        String cid = HmcpManager.getInstance().getCloudId();
        if (mRequestManager != null) {
            mRequestManager.requestStartLiving(cid, controlText, streamUrl, onLivingListener);
        }
    }

    @Override
    public void stopLiving(String controlText, OnLivingListener onLivingListener) {
        //游戏切后台 直接return
        if (isBackground) return;
        mOnLivingListener = onLivingListener;
        requestPrepare();
        String cid = HmcpManager.getInstance().getCloudId();
        if (mRequestManager != null) {
            mRequestManager.requestStopLiving(cid, controlText, onLivingListener);
        }
    }

    /**
     * The result comes back as op52 to the stored listener.
     */
    @Override
    public void getPinCode(OnContronListener onContronListener) {
        //游戏切后台 直接return
        if (isBackground) return;

        mOnContronListener = onContronListener;

        requestPrepare();
        if (mRequestManager != null) {
            mRequestManager.requestPinCode(HmcpManager.getInstance().getCloudId(), onContronListener);
        }
    }

    /**
     * Takes over an existing instance with a pin code. It needs SDK init and control data, then
     * marks a control session and asks for control, and stores the package name from the result as
     * mAppName.
     */
    @Override
    public void controlInternal(Control control, final OnContronListener onContronListener) {
        //游戏切后台 直接return
        if (isBackground) return;
        // getInstance is called before reading the static init flag.
        HmcpManager.getInstance();
        boolean initSuccess = HmcpManager.INIT_SUCCESS;
        if (!initSuccess) {
            if (onContronListener != null) {
                onContronListener.contronResult(false, ResourceManager.getString(R.string.Error_000003));
            }
            return;
        }

        // A null control reports failure to the listener and is recorded.
        if (control == null) {
            String errorMessage = "Control parameters is null";
            if (onContronListener != null) {
                onContronListener.contronResult(false, errorMessage);
            }
            CountlyUtil.recordErrorEvent(errorMessage);
            return;
        }

        // Resets the service state before the control request so old values do not mix with the
        // new session.
        resetState();

        // A control session changes rePlay, TimeOutTask and onResponse(-1) behaviour.
        isGetContron = true;
        mOnContronListener = onContronListener;

        requestPrepare();

        setErrorListener(); // 设置错误监听

        if (mRequestManager != null) {
            mRequestManager.setUserInfo(mUserInfo);
        } else {
            LogUtils.e(TAG, "mRequestManager is null!");
        }

        boolean isAllowCompatibleIPV6 = false;

        // The region info from the control data replaces any earlier values in the request
        // manager's static fields.
        HmcpRequestManager.clientISP = control.clientISP;
        HmcpRequestManager.clientProvince = control.clientProvince;
        HmcpRequestManager.clientCity = control.clientCity;

        if (!TextUtils.isEmpty("") && control.isIPV6) {
            isAllowCompatibleIPV6 = true;
        }
        // Local camera checks follow the control data's setting.
        mCameraConfig.permissionCheckEachTimeLocal = control.cameraOpenPermissionCheck;
        if (mRequestManager != null) {
            mRequestManager.requestContron(control.cid, control.pinCode, control.accessKeyID, isAllowCompatibleIPV6, onContronListener, new OnGetContronResultListener() {
                @Override
                public void getContronResult(ContronResult contronResult) {
                    if (contronResult != null) {
                        // A control result without data leaves mAppName unchanged.
                        mAppName = contronResult.pkgName;
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "mRequestManager is null!");
        }
    }

    /**
     * 发送切后台请求
     */
    @Override
    public void getSwitchStreamTypeResult() {
        // Downloads pause before the background check, so they pause even when no request is sent.
        pauseDownloadTask(); // 暂停下载
        //游戏切后台 直接return
        if (isBackground) return;
        if (mRequestManager != null) {
            mRequestManager.getSwitchStreamTypeRequest(new OnGetSwitchStreamTypeResultListener() {
                @Override
                public void getSwitchStremTypeResult(GetSwitchStreamTypeResult result) {
                    // Maps the server's pool type to an apk type: PooledWithRestart 1,
                    // PooledWithoutRestart 2, NotPooled or unknown 3.
                    int localApkType = 3;
                    if (result.apkType != null) {
                        if (result.apkType.equals("PooledWithRestart")) {//热池并重启
                            localApkType = 1;
                        } else if (result.apkType.equals("PooledWithoutRestart")) {//热池不重启
                            localApkType = 2;
                        } else if (result.apkType.equals("NotPooled")) {//非热池
                            localApkType = 3;
                        }
                    }
                    // Without a stream-type listener only the display info is passed on.
                    if (mOnStreamTypeChangeListener != null) {
                        SwitchStreamTypeData data = new SwitchStreamTypeData();
                        data.mCloudId = mRequestManager.getCloudId();
                        data.type = "RTMP";
                        data.apkType = localApkType;
                        data.playData = result.addressInfo;
                        data.clientImeType = mClientImeType;
                        //查询下载进度并构建data
                        if (mDownloadTaskProxy != null) {
                            // With a download proxy the change is sent after the proxy returns its
                            // transfer data, which goes along with it.
                            mDownloadTaskProxy.getTransferData(transferData -> {
                                data.downloadTransferData = transferData;
                                mOnStreamTypeChangeListener.onChange(data);
                            });
                        } else {
                            mOnStreamTypeChangeListener.onChange(data);
                        }
                    }
                    // Display info from the answer is passed to the app even when no listener is
                    // set.
                    if (result.addressInfo != null) {
                        callbackSdkDisplayInfo(result.addressInfo);
                    }
                }
            });
        }
    }

    /**
     * 获取云能力状态
     */
    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        // Uses the RTC codec: unknown when it cannot be read, unsupported for H.265 unless H.264
        // is forced, otherwise the server's status.
        HmFrameDelayInfo hmFrameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
        if (hmFrameDelayInfo == null) {
            return ELivingCapabilityStatus.UNKNOWN;
        }
        String codecName = hmFrameDelayInfo.getCodecName();
        if (TextUtils.isEmpty(codecName)) {
            return ELivingCapabilityStatus.UNKNOWN;
        }
        // H.265 is compared ignoring case, so "H265" also counts.
        if ("h265".equalsIgnoreCase(codecName) && !Constants.CONFIG_FORCE_H264) {
            return ELivingCapabilityStatus.UNSUPPORTED;
        }
        return mLivingCapabilityStatus;
    }

    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        mOrientation = screenOrientation;
    }

    @Override
    public int getBitRate() {
        return mBitRate;
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }
    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public void setLoadingShow(boolean show) {
        mLodingShow = show;
    }

    @Override
    public void setPlayerState(int state) {
        mPlayerState = state;
    }

    /**
     * Returns 0 when not playing, and never less than 0.
     */
    @Override
    public int getVideoLatency() {
        if (!isPlaying()) {
            return 0;
        }

        int delay = 0;
        if (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null) {
            delay = videoViewDelayReportManager.getReportDelayInfo().getNetDelay();
        }
        return Math.max(0, delay);
    }

    /**
     * Reports the finish info. A status code is added only for non-zero finish codes when play
     * info exists.
     */
    @Override
    public void reportFinishInfo(int finishCode, String cid, String pkgName, String appChannel, String appVersion, String imei, String deviceId, String gameId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("finishCode", finishCode);
        jsonObject.put("cid", cid);
        jsonObject.put("pkgName", pkgName);
        jsonObject.put("appChannel", appChannel);
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("imei", imei);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("gameId", gameId);
        if (finishCode != 0 && cloudPlayInfo != null) {
            jsonObject.put("statusCode", cloudPlayInfo.toStatusCode());
        }
        String value = jsonObject.toJSONString();
        CountlyUtil.recordEvent("15000", value);
    }

    /**
     * Returns an empty string when play info is missing.
     */
    @Override
    public String getCloudPlayStatusCode() {
        if (cloudPlayInfo != null) {
            return cloudPlayInfo.toStatusCode();
        }
        LogUtils.d(TAG, "cloudPlayInfo == null,return empty");
        return "";
    }

    /**
     * Applies the configured brightness only in (0, 1]. 0 or less leaves the system brightness.
     */
    private void sendScreenBrightness() {
        if (Constants.SCREEN_BRIGHTNESS > 0.0f && Constants.SCREEN_BRIGHTNESS <= 1.0f) {
            Message message = Message.obtain();
            message.what = MSG_SET_SCREEN_BRIGHTNESS;
            message.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(message);
        }
    }

    /**
     * System brightness from 0 to 255 as a fraction: 128 gives about 0.502. A read failure gives
     * 0.
     */
    public float getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + nowBrightnessValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue * 1 / 255.0f;
    }
    /**
     * Rotates the view and activity for the keyboard. It does nothing while the screen monitor
     * controls orientation or when the orientation is unchanged.
     */
    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation screenOrientationForKeyboard) {
        if (mHmScreenMonitor != null && mHmScreenMonitor.isEnable()){
            LogUtils.d(HmScreenMonitor.TAG,"screen orientation change is enable, don`t need to change screen orientation for keyboard");
            return;
        }
        if (screenOrientationForKeyboard == mOrientation) {
            LogUtils.i(TAG, "====键盘方向====不变:" + screenOrientationForKeyboard);
        } else {
            LogUtils.i(TAG, "====键盘方向====更改:" + screenOrientationForKeyboard);
            CountlyUtil.recordEvent("13424","orientation to change:" + screenOrientationForKeyboard);
            // The stored keyboard height is cleared because it belongs to the old orientation.
            SoftKeyBoardListener.clearVisibleHeight();
            if (screenOrientationForKeyboard == ScreenOrientation.PORTRAIT) {
                mOrientation = ScreenOrientation.PORTRAIT;
                // Portrait rotates the video by 90 degrees and locks the activity to sensor
                // portrait, while landscape uses 0 degrees and sensor landscape.
                mRenderView.setVideoRotation(90);
                //强制旋转
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                mOrientation = ScreenOrientation.LANDSCAPE;
                mRenderView.setVideoRotation(0);
                //强制旋转
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
            // The report is posted 50 ms later so the activity has time to rotate before its
            // orientation is read.
            LogUtils.i(TAG, "====键盘方向====更改:" + screenOrientationForKeyboard + ",横竖屏切换：代码执行完成;");
            //游戏方向改变延时上报 等方向切换结束
            postDelayed(() -> recordOrientationChange(), 50);
        }
    }

    /**
     * Logs and reports the activity orientation after an orientation change.
     */
    private void recordOrientationChange() {
        // Reads the system rotation from the attached context, or the application context when
        // none is attached.
        Context context = mAttachContext == null ? mAppContext : mAttachContext;
        // A rotation that cannot be converted is recorded as an error with its raw value.
        int rotation = Utils.getSysOrientationRotation(context);
        ScreenOrientation currentOrientation = getConvertOrientation(rotation);
        if (currentOrientation != null) {
            // A LANDSCAPE conversion result is reported as LANDSCAPE in the message below.
            boolean isLandScape = currentOrientation == ScreenOrientation.LANDSCAPE;
            String msg = "after orientation changed, the activity orientation is: " + (isLandScape ? "LANDSCAPE" : "PORTRAIT");
            CountlyUtil.recordEvent("13424", msg);
            LogUtils.d(TAG, msg);
        } else {
            CountlyUtil.recordErrorEvent("get OS orientation error, OS rotation = " + rotation);
        }
    }

    /**
     * Reports a changed input device to the player listener.
     *
     * @param device        device
     * @param operationType operationType
     */
    public void sendInputDevice(int device, int operationType) {
        // Reports only changes of device. Without a listener nothing is reported and
        // mCurrentInputDevice stays as it was.
        LogUtils.d(TAG, "sendInputDevice: " + device + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        if (mCurrentInputDevice != device && mListener != null) {
            mListener.onInputDevice(device, operationType);
            mCurrentInputDevice = device;
        }
    }

    /**
     * start record
     */
    @Override
    public void startRecord() {
        // Records only when a record result with parameters exists.
        if (mRecordResult == null || mRecordResult.getParm() == null) {
            return;
        }
        startRecord(mRecordResult);
    }

    /**
     * reset test
     */
    @Override
    public void disconnectWSTest() {
        // Closes the input socket and reconnects with "abc" added to the stored URL. The altered
        // URL stays in mVInputUrl for later reconnects.
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            String end = "abc";
            mVInputUrl = mVInputUrl + end;
            connect2Instance(mVInputUrl);
        }
    }

    /**
     * Takes the host from mCoTurnUrl. "scheme:host:3478" has three parts and gives "host". Longer
     * forms drop the scheme and the last part, so "turn:a:b:443" gives "a:b". An empty or one-part
     * URL gives null.
     */
    @Override
    public String getStreamingDomain() {
        if (!TextUtils.isEmpty(mCoTurnUrl)) {
            String[] result = mCoTurnUrl.split(":");
            if (result.length == 3) {
                return result[1];
            } else if (result.length > 1) {
                String hostAndPort = mCoTurnUrl.replace(result[0] + ":", "");
                return hostAndPort.replace(":" + result[result.length - 1], "");
            }
        }
        return null;
    }

    /**
     * setChangeStreamTypeListener
     *
     * @param listener listener
     */
    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mOnStreamTypeChangeListener = listener;
    }

    /**
     * Hands a non-WebRTC stream to the stream-type listener. It sends the cloud id, apk type, play
     * data, a copy of the play info status and the IME type.
     */
    @Override
    public void changeStreamType(int apkType, PlayStreamPayloadData playData) {
        if (mRequestManager != null) {
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
            switchStreamTypeData.type = "RTMP";
            switchStreamTypeData.apkType = apkType;
            switchStreamTypeData.playData = playData;
            // A fresh CloudPlayInfo takes this session's status, so the next view starts from it.
            CloudPlayInfo targetCloudPlayInfo = new CloudPlayInfo();
            targetCloudPlayInfo.syncStatus(cloudPlayInfo);
            switchStreamTypeData.cloudPlayInfo = targetCloudPlayInfo;
            switchStreamTypeData.clientImeType = mClientImeType;

            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
        }
    }

    /**
     * Read by playRequest to flag a request made after a stream-type change.
     */
    @Override
    public void setChangeStreamStatus(boolean changeType) {
        this.isChangeStreamType = changeType;
    }


    /**
     * Loads the data from a stream-type switch and marks the service as held (2), so the later
     * playPreparation starts the stream at once.
     */
    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        // 同步停止播放时的状态到下一个蚂蜜获取到的新的 cloudPlayInfo 中
        if (switchStreamTypeData != null && switchStreamTypeData.cloudPlayInfo != null
                && cloudPlayInfo != null) {
            cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
        }
    }

    /**
     * Ends this view's stream and sockets without stopping the cloud service. Game over is set
     * first so no reconnect runs during teardown.
     */
    @Override
    public void releaseNotStop() {
        mPlayerState = STATE_GAME_OVER;
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }
        cancelRefreshStokenTask();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }



    /**
     * Called on input-socket connect. A joystick already attached is announced, so the instance
     * sets up its gamepad.
     */
    public void onInstanceConnected() {
        if (this.joyStickInsert()) {
            // 连接手柄命令
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
    }

    /**
     * Checks every input device the system knows for joystick sources.
     */
    public boolean joyStickInsert() {
        InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] deviceIds = inputManager.getInputDeviceIds();

        for (int i = 0; i < deviceIds.length; ++i) {
            InputDevice device = inputManager.getInputDevice(deviceIds[i]);
            if (this.isJoystick(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 手柄过滤
     *
     * @param device device
     * @return boolean
     */
    public boolean isJoystick(InputDevice device) {
        // Null devices are not joysticks. A device matches only when all JOYSTICK source bits are
        // set.
        if (device == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        } else {
            LogUtils.d(TAG, "isJoystick: " + device.getName() + ", source: " + device.getSources());
            return (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        }
    }

    /**
     * Scans attached USB devices and returns true at the first gamepad match (see isGamePad).
     */
    public boolean hidDeviceInsert() {
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device;
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (this.isGamePad(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * MAP mode maps gamepad buttons to touches and ignores other keys. Other modes send the key to
     * the instance, with mapped codes where known. The method always returns false so default key
     * handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode()
                + "\n event: " + event.getKeyCharacterMap()
                + "\n characters: " + event.getCharacters()
                + "\n unicode: " + event.getUnicodeChar()
                + "\n source: " + event.getSource()
                + "\n string: " + event.toString()
                + "\n scan: " + event.getScanCode()
                + "\n number: " + event.getNumber());
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            // The first gamepad key announces the gamepad when onInstanceConnected did not.
            if (!gamepadEventDetected) {
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }
            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, ACTION_DOWN_TYPE);
        } else {
            // Delete-key state is tracked for the IME: false while held, true after release.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = false;
            }
            // 如果拦截不发送本按键
            if (interceptKey(keyCode)) return false;
            // 兼容Android keycode
            int androidKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            // Keys with a known code go as "keyDown:<code>". Others go as "1:<KEYCODE_NAME>",
            // which onKeyUp matches with "0:<KEYCODE_NAME>".
            if (androidKeyCode != 0) {
                sendKeyboardEvent("keyDown", androidKeyCode);
            } else {
                String keyCodeString = KeyEvent.keyCodeToString(event.getKeyCode());
                sendKeyboardEvent("1", keyCodeString);
            }
        }

        return false;
    }

    /**
     * Mirrors onKeyDown with up actions.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:")) {
                    gamepadEventDetected = true;
                }
            }
            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, ACTION_UP_TYPE);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }
            // 如果拦截不发送本按键
            if (interceptKey(keyCode)) return false;

            // 兼容Android keycode
            int androidKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (androidKeyCode != 0) {
                sendKeyboardEvent("keyUp", androidKeyCode);
            } else {
                String keyCodeString = KeyEvent.keyCodeToString(event.getKeyCode());
                sendKeyboardEvent("0", keyCodeString);
            }
        }
        return false;
    }

    /**
     * 重启HmcpVideoView
     */
    private void rePreparation() {
        // Stops a stream for restart: all timers, the stream and all sockets. The state becomes
        // prepared-but-idle (connect 0, service 2) so the next stream data starts at once.
        cleanTimer();
        this.stopPlay(true, false);
        this.disconnectSocketIo(true, true, true);
        curConnectState = 0;
        curCloudServiceState = 2;
    }

    /**
     * 检查RTC的必需参数
     *
     * @param playStreamPayload playStreamPayload
     * @return boolean
     */
    private boolean isRtcValidate(PlayStreamPayload playStreamPayload) {
        // True only when the payload has data with non-empty signal URL, TURN URL and room id.
        if (playStreamPayload == null) {
            return false;
        }
        PlayStreamPayloadData data = playStreamPayload.data;
        if (data == null) {
            return false;
        }
        WebRtcInfo webRtcInfo = data.webRtcInfo;
        if (webRtcInfo == null) {
            return false;
        }
        String signalUrl = webRtcInfo.signalUrl;
        String coTurnUrl = webRtcInfo.coTurnUrl;
        String roomId = webRtcInfo.roomId;
        return !(TextUtils.isEmpty(signalUrl) || TextUtils.isEmpty(coTurnUrl) || TextUtils.isEmpty(roomId));
    }

    public void processDpadInput(int keycode, int action) {
    }

    /**
     * Starts one moving touch toward the pressed direction. A call while a timer runs is ignored.
     */
    public void startDpadTimer(int keycode, PointCoord coord) {
        LogUtils.e(TAG, "===startTimer ====");
        if (this.dpadtimer == null) {
            this.dpadtimer = new DpadTimer(80, 20, keycode, coord);
            this.dpadtimer.start();
        }
    }

    /**
     * Cancels and clears the timer so the next startDpadTimer can create a new one.
     */
    public void cleanDpadTimer() {
        if (this.dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            this.dpadtimer.cancel();
            this.dpadtimer = null;
        }
    }

    /**
     * 向实例发送消息
     *
     * @param eventContent 消息内容
     */
    public boolean sendMessageToInstance(String eventContent) {
        // 数据统计
        if ("startGamePad:".equals(eventContent)) {
            // Analytics count gamepad-start commands as "1" and all others as "0".
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }

        // Returns false only when no channel is available. A send over an existing channel counts
        // as success without checking delivery.
        if (HmcpManager.getInstance().isRtcStream()
            && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput input = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (input != null) {
                input.send(eventContent, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input" + "==send failed");
                return false;
            }
        } else if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Picks the mapping style by version: none means fixed ButtonMappings, any version means the
     * keyed map.
     */
    public void mappingProcessKey(KeyEvent event, int actionType) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event, actionType);
        } else {
            processKey2(event, actionType);
        }
    }


    /**
     * 老版本的按键映射PointCoord，固定按钮映射逻辑
     * @param event event
     * @param actionType actionType
     * @return boolean
     */
    public boolean processKey(KeyEvent event, int actionType) {
        // Repeats and missing mappings are ignored. The Fn button only sets mFnDown and sends
        // nothing.
        if (event.getRepeatCount() == 0 && mCurrentButtonMappings != null) {
            int keyCode = event.getKeyCode();

            if (mCurrentButtonMappings.buttonFn == keyCode) {
                if (actionType == ACTION_DOWN_TYPE) {
                    mFnDown = true;
                } else {
                    mFnDown = false;
                }
                return true;
            }

            // Unmapped keys return false and send nothing.
            PointCoord coord = this.getMapPointCoord(keyCode);

            if (coord == null) {
                return false;
            }

            //摇杆轮盘数据实现，不使用映射的关闭，
            if ((this.mTrackBallR == null)) {
                if (actionType == ACTION_DOWN_TYPE) {
                    if (this.mTrackBallRZ.keyCode == 0) {
                        this.mTrackBallRZ.oX = coord.x;
                        this.mTrackBallRZ.oY = coord.y;
                        this.mTrackBallRZ.x = coord.x;
                        this.mTrackBallRZ.y = coord.y;
                        this.mTrackBallRZ.keyCode = keyCode;
                    }

                } else if (actionType == ACTION_UP_TYPE) {
                    // Only the key that set the origin can release it. Other keys fall through to
                    // a normal up at their own position.
                    if (this.mTrackBallRZ.keyCode == keyCode) {
                        this.mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(actionType, new FPoint(this.mTrackBallRZ.x, this.mTrackBallRZ.y));
                        cacheModeMapEvent(actionType, this.mTrackBallRZ.x, this.mTrackBallRZ.y, null);
                        return true;
                    }
                }
            }

            // A normal press or release at the mapped point. A down caches an up command so macros
            // can release it.
            boolean success = sendMotionEvent(actionType, coord);
            if (success) {
                cacheModeMapEvent(actionType, coord.x, coord.y, null);
            }
            return success;
        }

        return false;
    }

    /**
     * 根据KeyCode获取按钮对应的位置信息
     *
     * @param keyCode keyCode
     * @return PointCoord
     */
    public PointCoord getMapPointCoord(int keyCode) {
        // Codes 994 to 997 are custom direction codes that mappingProcessDpad gives for hat right,
        // left, down and up.
        PointCoord coord = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                coord = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                coord = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                coord = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                coord = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                coord = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                coord = mCurrentButtonMappings.buttonR1;
                break;
            case 994://右
                coord = mCurrentButtonMappings.buttonRight;
                break;
            case 995://左
                coord = mCurrentButtonMappings.buttonLeft;
                break;
            case 996://下
                coord = mCurrentButtonMappings.buttonDown;
                break;
            case 997://上
                coord = mCurrentButtonMappings.buttonUp;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                coord = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                coord = mCurrentButtonMappings.buttonR2;
                break;
            default:
                break;
        }

        return coord;
    }
//存储右摇杆，成对

    public boolean MappingEventMapIsEmpty() {
        if (mappingEventMap == null || mappingEventMap.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 根据拆分的消息处理，每条消息对应不同的按键
     *
     * @param actionType   actionType
     * @param x            x
     * @param y            y
     * @param mappingCoord mappingCoord
     */
    public void cacheModeMapEvent(int actionType, float x, float y, PointCoord mappingCoord) {
        // The cache key joins the two numbers as text: x 0.5 and y 0.25 give "0.50.25".
        String mouseKey = "" + x + y;
        // Down stores a ready up command, or a mode name when the coordinate is a stick or pad
        // anchor. Up removes the matching entry.
        if (actionType == ACTION_DOWN_TYPE) {
            if (mappingCoord == null) {
                String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f",
                        ACTION_UP_TYPE, x, y);
                mapModeEventMap.put(mouseKey, eventContent);
            } else {// 轮盘
                // Identity comparison with the current anchors, so only these exact objects count
                // as sticks or pads.
                if (mappingCoord == this.buttonDirection) {
                    mapModeEventMap.put("dpadDirection", mouseKey);
                } else if (mappingCoord == this.mTrackBallL) {
                    mapModeEventMap.put("trackBallL", mouseKey);
                } else if (mappingCoord == this.mTrackBallR) {
                    mapModeEventMap.put("trackBallR", mouseKey);
                }
            }
        } else if (actionType == ACTION_UP_TYPE) {
            //移除down的映射
            if (mappingCoord == null) {
                mapModeEventMap.remove(mouseKey);
            } else {// 轮盘
                if (mappingCoord == this.buttonDirection) {
                    mapModeEventMap.remove("dpadDirection");
                } else if (mappingCoord == this.mTrackBallL) {
                    mapModeEventMap.remove("trackBallL");
                } else if (mappingCoord == this.mTrackBallR) {
                    mapModeEventMap.remove("trackBallR");
                }
            }

        }
    }

    /**
     * 缓存下触摸映射事件
     *
     * @param actionType actionType
     * @param x          x
     * @param y          y
     * @param keyCode    keyCode
     */
    public void cacheModeMapEvent2(int actionType, float x, float y, int keyCode) {
        if (actionType == ACTION_DOWN_TYPE) {
            String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f",
                    ACTION_UP_TYPE, x, y);
            mapFnModeEventMap.put(keyCode, eventContent);

        } else if (actionType == ACTION_UP_TYPE) {
            mapFnModeEventMap.remove(keyCode);
        }

    }

    /**
     * 从后台获取的mappingInfo，映射信息通过key，value方式存储，
     *
     * @param event      event
     * @param actionType actionType
     * @return boolean
     */
    public boolean processKey2(KeyEvent event, int actionType) {
        // Uses the keyed map. Fn keys are pushed and popped on fnList, other keys try Fn
        // combinations from the newest held Fn, and releases go through cleanFnModeMapEvent. The
        // method always returns false.
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();

            PointCoord coord = mappingEventMap.get(keyCode);

            if (coord == null) {
                return false;
            }

            // Fn keys send no touch. Releasing one drops it from fnList and releases its touches.
            if (coord.isFn) {
                if (actionType == ACTION_DOWN_TYPE) {
                    mFnDown = true;
                    fnList.add(keyCode);
                } else {
                    for (int i = 0; i < fnList.size(); i++) {
                        if (fnList.get(i) == keyCode) {
                            fnList.remove(i);
                            cleanFnModeMapEvent(keyCode, true);
                            break;
                        }
                    }

                    //如果为空将FN方向键消除
                    if (this.fnList.isEmpty()) {
                        // mFnDown stays true until the last Fn key is released.
                        mFnDown = false;
                    }
                }

            } else {

                // True once any Fn combination sent a touch, so the plain mapping is skipped.
                boolean isHasfn = false;//判断当前按键是否有fn事件
                if (actionType == ACTION_DOWN_TYPE) {
                    if (mFnDown) {
                        //反向查询 处理多点功能
                        for (int i = fnList.size(); i > 0; i--) {
                            // Newest Fn first: fnList [102, 103] with key 96 tries 103096, then
                            // 102096.
                            int fnkeyCode = fnList.get(i - 1);

                            int tempkeyCode = fnkeyCode * 1000 + keyCode;
                            if (mappingEventMap.containsKey(tempkeyCode)) {
                                coord = mappingEventMap.get(tempkeyCode);
                                // A combination with a point list runs as a macro, while one
                                // without sends a single touch.
                                if (coord != null && coord.pointList != null && coord.pointList.size() > 0 && !morePointIsRun) {
                                    sendMorePointEvent(coord, actionType);
                                } else if (!morePointIsRun) {
                                    sendMappingEvent(coord, actionType, tempkeyCode);
                                    isHasfn = true;
                                }
                            }
                        }

                        // When no combination matched, the plain key touch is sent. After a macro
                        // it is skipped, because morePointIsRun is then true.
                        if (!isHasfn && !morePointIsRun) {
                            sendMappingEvent(coord, actionType, keyCode);
                        }


                    } else {
                        // Without Fn held, point lists run as macros and single points send a
                        // touch under the coordinate's own key code.
                        if (coord.pointList != null && coord.pointList.size() > 0 && !morePointIsRun) {
                            sendMorePointEvent(coord, actionType);
                        } else if (!morePointIsRun) {
                            sendMappingEvent(coord, actionType, coord.keyCode);
                        }

                    }

                } else {
                    // Releases go through the cached up commands, not through the coordinate.
                    if (!morePointIsRun) {
                        cleanFnModeMapEvent(keyCode, false);
                    }

                    //移除down的映射
                }
            }
        }

        return false;
    }


    /**
     * Builds a key event for the key code and runs it through the mapping lookup.
     *
     * @param keyCode    keyCode
     * @param actionType actionType
     */
    public void processKey2(int keyCode, int actionType) {
        // Builds a KeyEvent with repeat count 0, so processKey2's repeat check passes.
        KeyEvent keyEvent = new KeyEvent(actionType, keyCode);
        processKey2(keyEvent, actionType);
    }

    /**
     * Starts a macro: every held mapped touch is released, both caches are cleared, and the thread
     * plays the points. The return value is false in every case.
     */
    public boolean sendMorePointEvent(PointCoord coord, int actionType) {
        boolean success = false;
        if (actionType == ACTION_DOWN_TYPE) {
            // Set before the releases so joystick and key handlers stop adding touches that the
            // clear would miss.
            setMorePointIsRun(true);
            // Each cached entry is released by clearMapModeEvent before the map is cleared.
            Iterator iter = ((AbstractMap) mapModeEventMap).keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                clearMapModeEvent(key);
            }
            mapModeEventMap.clear();

            Iterator iter2 = ((AbstractMap) mapFnModeEventMap).keySet().iterator();
            while (iter2.hasNext()) {
                int key = (Integer) iter2.next();
                clearMapModeEvent2(key);
            }
            mapFnModeEventMap.clear();

            // The thread clears morePointIsRun when it finishes.
            MorePointThread morePointThread = new MorePointThread(coord);
            morePointThread.start();
        }
        return success;
    }

    /**
     * Sends the release for one cache entry. Stick and pad names send a move then an up at their
     * anchor, macro moves send a move and an up at the stored point, and plain keys send their
     * stored up command.
     */
    public void clearMapModeEvent(String mode) {
        String eventContent;
        if ("dpadDirection".equals(mode)) {
            sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
            sendMotionEvent(ACTION_UP_TYPE, dpadPoint);
        } else if ("trackBallL".equals(mode)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallL);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
        } else if ("trackBallR".equals(mode)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
        } else if ("trackBallRMove".equals(mode)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
        } else if ("morePointMove".equals(mode)) {
            // The stored value is "x,y", so the command becomes "mouse:3:x,y".
            eventContent = String.format(Locale.US, "mouse:%d:%s", ACTION_MOVE_TYPE, mapModeEventMap.get(mode));
            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                if (hmInput != null) {
                    hmInput.send(eventContent, true);

                } else {
                    LogUtils.i(TAG, "DataChannel Input==send failed");
                }

            } else {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            }
            eventContent = String.format(Locale.US, "mouse:%d:%s", ACTION_UP_TYPE, mapModeEventMap.get(mode));
            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                if (hmInput != null) {
                    hmInput.send(eventContent, true);

                } else {
                    LogUtils.i(TAG, "DataChannel Input==send failed");
                }
            } else {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            }
        } else {
            // Plain entries are already full "mouse:2:x,y" commands.
            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                if (hmInput != null) {
                    hmInput.send(mapModeEventMap.get(mode), true);

                } else {
                    LogUtils.i(TAG, "DataChannel Input==send failed");
                }
            } else {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(mode));
            }

        }
    }

    public void setMorePointIsRun(boolean morePointIsRun) {
        this.morePointIsRun = morePointIsRun;
    }

    /**
     * Releases the cached touches of Fn combinations that include a released plain key. 102096 %
     * 1000 = 96, so releasing key 96 lifts the touch of combination 102096.
     */
    public void cleanFnModeMapEvent(int keyCode, boolean isFn) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keyCode + " isfn" + isFn);
        ArrayList<Integer> list = new ArrayList<>();
        for (Integer key : mapFnModeEventMap.keySet()) {
            // Fn combinations are stored as fnKey * 1000 + keyCode
            int num;
            if (isFn) {
                num = key / 1000;
            } else {
                num = key % 1000;
            }
            // Keys are collected first and sent afterwards, so the map is not changed while it is
            // being read.
            if (keyCode == num && !isFn) {
                list.add(key);
            }
        }
        if (list.size() < 1) {
            return;
        }
        for (Integer key : list) {
            sendMappingEvent(mappingEventMap.get(key), ACTION_UP_TYPE, key);
        }
    }

    public boolean sendMappingEvent(PointCoord coord, int actionType, int keyCode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + keyCode
                + " coord: " + coord + " actionType" + actionType
                + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        if (coord != null && mTrackBallR == null) {
            if (actionType == ACTION_DOWN_TYPE) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.x = mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.y = mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (actionType == ACTION_UP_TYPE) {
                if (mTrackBallRZ.keyCode == coord.keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(actionType, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }
        // A null coordinate sends nothing and returns false.
        boolean processed = sendMotionEvent(actionType, coord);
        if (processed && coord != null) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return processed;
    }

    public boolean sendKeboardEvent(PointCoord coord, int actionType, int keyCode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" + keyCode
                + " coord: " + coord + " actionType" + actionType
                + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        boolean processed = sendMotionEvent(actionType, coord);
        if (processed) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return processed;
    }

    /**
     * Sends the cached up command for a key through the data channel or the input websocket.
     */
    public void clearMapModeEvent2(int key) {
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmInput != null) {
                hmInput.send(mapFnModeEventMap.get(key), true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(key));
        }
    }

    /**
     * Converts a mapping coordinate into a point and sends it. Null returns false, and any other
     * coordinate returns true without checking delivery.
     */
    public boolean sendMotionEvent(int actionType, PointCoord coord) {
        if (coord != null) {
            sendMotionEvent(actionType, new FPoint(coord.x, coord.y));
            return true;
        }
        return false;
    }

    /**
     * A device counts as a gamepad when its vendor and product ids are listed, or when any
     * interface is USB HID class.
     */
    public boolean isGamePad(UsbDevice dev) {
        for (GamePadId id : __GAME_PAD_LIST) {
            if (id.vendorId == dev.getVendorId() && id.productId == dev.getProductId())
                return true;
        }

        for (int index = 0; index < dev.getInterfaceCount(); ++index) {
            UsbInterface intf = dev.getInterface(index);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID)
                return true;
        }

        return false;
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Mouse events report the key-mouse device even during a macro.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(INPUT_DEVICE_KEY_MOUSE, INPUT_DEVICE_OPERATION_TYPE_BUTTON);
        }
        // While a macro runs, joystick input is dropped so it does not move touches the macro
        // controls.
        if (morePointIsRun) {
            return false;
        }
        // Check that the event came from a game controller
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                event.getAction() == MotionEvent.ACTION_MOVE) {
            // The first joystick move announces the gamepad when that has not happened yet.
            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:")) {
                    gamepadEventDetected = true;
                }
            }
            sendInputDevice(INPUT_DEVICE_GAMEPAD, INPUT_DEVICE_OPERATION_TYPE_BUTTON);
            // Batched samples are processed oldest first, then the current sample, so moves reach
            // the instance in order.
            final int historySize = event.getHistorySize();
            // Process the movements starting from the
            // earliest historical position in the batch
            for (int i = 0; i < historySize; i++) {
                // Process the event at historical position i
                processJoystickInput(event, i);
            }

            // Process the current movement sample in the batch (position -1)
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Reads the sticks and hat with dead zones, then either maps them to touches (MAP) or forwards
     * changed values (NONE).
     */
    public void processJoystickInput(MotionEvent event,
                                     int historyPos) {

        // Events without a device are dropped, since dead zones cannot be read.
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) {
            return;
        }

        // Left stick (x, y), right stick (z, rz) and hat (xHat, yHat) positions.
        float x = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_X, historyPos);
        // Left stick is X/Y, right stick Z/RZ, hat HAT_X/HAT_Y, each zeroed inside its dead zone
        // by getCenteredAxis.
        float xHat = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_HAT_X, historyPos);
        float y = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_Y, historyPos);
        float z = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_Z, historyPos);

        float yHat = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_HAT_Y, historyPos);

        float rz = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_RZ, historyPos);

        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            // Built only for logging.
            String eventContent = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, xHat, yHat);
            LogUtils.d(TAG, "processJoystickInput: " + eventContent);
            if (mTrackBallL != null) {
                // Left stick at centre: a pressed touch moves back to the anchor and its lift is
                // handed to TrackBallTask.
                if (x == 0 && y == 0) {
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallL);
                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    // The first move after idle presses at the anchor. A move during a pending
                    // lift reuses the pressed touch.
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + eventContent);
                        if (mAxisStatus != ACTION_UP_TYPE) {
                            sendMotionEvent(ACTION_DOWN_TYPE, mTrackBallL);
                            cacheModeMapEvent(ACTION_DOWN_TYPE, 0, 0, mTrackBallL);
                        }
                        mAxisStatus = ACTION_DOWN_TYPE;
                        // When TrackBallUtil.distencePC rejects the pair,
                        // TrackBallUtil.getPCdistence supplies new values.
                        if (!TrackBallUtil.distencePC(x, y)) {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);

                        }
                        // Offset from the anchor by radius times stick value. Landscape, anchor
                        // (0.2, 0.7), rx 0.1, ry 0.18, stick (1, 0) gives (0.3, 0.7). Portrait
                        // uses x from stick y and y from minus stick x, giving (0.2, 0.52).
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallL.x + (mTrackBallL.rx * y), mTrackBallL.y - (mTrackBallL.ry * (x))));
                        } else {
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * (y))));
                        }
                    } else {
                        // Later moves while pressed use the landscape offsets.
                        if (TrackBallUtil.distencePC(x, y)) {
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * (y))));
                        } else {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * (y))));
                        }
                    }
                }
            }
            // Right stick: centre lifts the touch or stops the swipe thread, the first move
            // presses at the anchor, and later moves offset by the radius or steer the swipe.
            if (mTrackBallR != null) {
                // Lifts only once per press (status 1 to 2).
                if (z == 0 && rz == 0) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false, z, rz);
                        } else {
                            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
                            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
                            cacheModeMapEvent(ACTION_UP_TYPE, 0, 0, mTrackBallR);
                        }
                    }
                } else {
                    if (mAxisStatusR != 1) {
                        mAxisStatusR = 1;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(ACTION_DOWN_TYPE, mTrackBallR);
                            cacheModeMapEvent(ACTION_DOWN_TYPE, 0, 0, mTrackBallR);
                        } else {
                            sendMotionEvent(ACTION_DOWN_TYPE, mTrackBallR);
                            sendTrackBallRMove(true, z, rz);
                            cacheModeMapEvent(ACTION_DOWN_TYPE, 0, 0, mTrackBallR);
                        }
                    } else {
                        // Default radius 0.18 when the mapping gives none.
                        if (mTrackBallR.rx == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if (mTrackBallR.ry == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(true, z, rz);
                        } else {
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallR.x + (mTrackBallR.rx * z), mTrackBallR.y + (mTrackBallR.ry * rz)));
                        }

                    }
                }
            }

            if (mTrackBallRZ != null) {
                if (mTrackBallRZ.keyCode != 0 && ((rz != 0) || (z != 0))) {
                    if (!TrackBallUtil.distencePC(z, rz)) {
                        String[] pointSt = TrackBallUtil.getPCdistence(z, rz);
                        z = Float.parseFloat(pointSt[0]);
                        rz = Float.parseFloat(pointSt[1]);
                    }
                    float rzX = mTrackBallRZ.x = mTrackBallRZ.oX + 0.06f * z;
                    float rzY = mTrackBallRZ.y = mTrackBallRZ.oY + 0.11f * rz;
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(rzX,
                            rzY));
                }
            }

            // Hat handling in MAP mode is done by mappingProcessDpad.
            mappingProcessDpad(xHat, yHat);

        } else if (mCurrentInputMode == GAMEPAD_MODE_NONE && mWebSocketManager != null) {
            // NONE mode forwards the sticks as one "gamePad:MOVE_EVENT" command when either stick
            // changed, and the hat as two ABS commands when it changed.
            boolean leftStickChanged = false;
            boolean rightStickChanged = false;
            boolean hatChanged = false;
            // The last values are updated as they are compared, so each change is sent once.
            if (mLastX != x) {
                mLastX = x;
                leftStickChanged = true;
            }
            if (mLastY != y) {
                mLastY = y;
                leftStickChanged = true;
            }
            if (mLastZ != z) {
                mLastZ = z;
                rightStickChanged = true;
            }
            if (mLastRZ != rz) {
                mLastRZ = rz;
                rightStickChanged = true;
            }
            // This branch needs mWebSocketManager even when sending over the data channel.
            if (leftStickChanged || rightStickChanged) {
                String eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, z, rz);
                if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                    HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                    if (hmInput != null) {
                        hmInput.send(eventContent, true);

                    } else {
                        LogUtils.i(TAG, "DataChannel Input==send failed");
                    }
                } else {
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                }

                // downEventMap keeps a command that zeroes the left stick while keeping the right,
                // stored only while the left stick is off centre.
                if (leftStickChanged) {
                    if (x == 0 && y == 0) {
                        downEventMap.remove("gamePadTrackBallL");
                    } else {
                        eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0.0f, 0.0f, z, rz);
                        downEventMap.put("gamePadTrackBallL", eventContent);
                    }

                }
                if (rightStickChanged) {
                    if (z == 0 && rz == 0) {
                        downEventMap.remove("gamePadTrackBallR");
                    } else {
                        eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0.0f, 0.0f);
                        downEventMap.put("gamePadTrackBallR", eventContent);
                    }
                }
            }
            // The hat is compared on its own, so its commands go out separately from stick moves.
            if (mLastHatX != xHat) {
                mLastHatX = xHat;
                hatChanged = true;
            }
            if (mLastHatY != yHat) {
                mLastHatY = yHat;
                hatChanged = true;
            }
            if (hatChanged) {
                // DPad
                String eventContent = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", xHat);
                if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                    HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                    if (hmInput != null) {
                        hmInput.send(eventContent, true);

                    } else {
                        LogUtils.i(TAG, "DataChannel Input==send failed");
                    }
                } else {
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                }
                eventContent = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", yHat);
                if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                    HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                    if (hmInput != null) {
                        hmInput.send(eventContent, true);

                    } else {
                        LogUtils.i(TAG, "DataChannel Input==send failed");
                    }
                } else {
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                }
                // A pressed hat leaves a marker entry, and centring removes it.
                if (yHat == 0 && xHat == 0) {
                    downEventMap.remove("gamePadABS");
                } else {
                    downEventMap.put("gamePadABS", "");
                }

            }
        }
    }

    /**
     * Turns hat values into one direction press, where vertical wins over horizontal: (1, 1)
     * chooses down. Beyond ±0.5 counts as pressed, and the previous direction is released before
     * the next.
     */
    public void mappingProcessDpad(float xAxis, float yAxis){
        // Without a version, fixed button coordinates from ButtonMappings are pressed directly.
        if(TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord point = null;
            if (xAxis > 0.5) {
                point = mCurrentButtonMappings.buttonRight;
            } else if (xAxis < -0.5) {
                point = mCurrentButtonMappings.buttonLeft;

            }
            if (yAxis > 0.5) {
                point = mCurrentButtonMappings.buttonDown;
            } else if (yAxis < -0.5) {
                point = mCurrentButtonMappings.buttonUp;
            }

            // 事件类型: 1 按下, 2 抬起
            if (point != null) {
                // Switching direction lifts the old touch before pressing the new one, so the hat
                // never holds two touches.
                if (mHatCoord != null) {
                    sendMotionEvent(ACTION_UP_TYPE, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(ACTION_DOWN_TYPE, point);
                mHatCoord = point;
            } else {
                if (mHatCoord != null) {
                    sendMotionEvent(ACTION_UP_TYPE, mHatCoord);
                    mHatCoord = null;
                }
            }
        }else{
            // 映射版本下方向键使用的自定义键码
            int keyCode = 0;
            // With a version, directions become custom codes 994 right, 995 left, 996 down, 997
            // up, run through processKey2.
            if (xAxis > 0.5) {
                keyCode = 994;
            } else if (xAxis < -0.5) {
                keyCode = 995;

            }
            if (yAxis > 0.5) {
                keyCode = 996;
            } else if (yAxis < -0.5) {
                keyCode = 997;
            }

            // The previous code is released even when the same direction is pressed again.
            if (keyCode != 0) {
                if (pointCode != 0) {
                    processKey2(pointCode, ACTION_UP_TYPE);
                    pointCode = 0;
                }
                processKey2(keyCode, ACTION_DOWN_TYPE);
                pointCode = keyCode;
            } else {
                if (pointCode != 0) {
                    processKey2(pointCode, ACTION_UP_TYPE);
                    pointCode = 0;
                }
            }
        }

    }

    /**
     * Starts, steers or stops the right-stick swipe. The first call starts the thread at the right
     * anchor, later calls only change its direction, and stopping lets it lift and end.
     */
    public void sendTrackBallRMove( boolean isMove, float mSpx, float mSpy){
        if(isMove) {
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(mSpx, mSpy);
                moveThread.start();
            } else {
                moveThread.setMoveSp(mSpx, mSpy);
            }
        }else{
            // The thread stops after its current step, and a new one is created on the next move.
            if (moveThread != null) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }


    /**
     * Returns an axis value with the device's flat zone removed. Flat 0.1 with value 0.05 gives 0,
     * and 0.3 stays 0.3. A negative historyPos reads the current sample.
     */
    public static float getCenteredAxis(final MotionEvent event, final InputDevice device, final int axisPosition, int historyPos){
        final InputDevice.MotionRange motionRange = device.getMotionRange(axisPosition, event.getSource());
        if (motionRange != null) {
            final float flat = motionRange.getFlat();
            float value = historyPos<0?event.getAxisValue(axisPosition):event.getHistoricalAxisValue(axisPosition, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
            return 0;
        }
        // Axes without a motion range return the raw value, with no dead zone.
        return event.getAxisValue(axisPosition);
    }

    /**
     * A failure first runs controlFailed cleanup (UI status 40, reset, stop), then the control
     * listener gets the result.
     */
    private void getContronResult(boolean isSuccess, String result) {
        if (!isSuccess) {
            controlFailed(result);
        }
        if (mOnContronListener != null) {
            mOnContronListener.contronResult(isSuccess, result);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ("migu".equals("master")) {
            LogUtils.d(TAG, "migu draw circle stay bottom_left of background");
            paint.setAntiAlias(true);// 设置画笔为抗锯齿
            paint.setColor(Color.GRAY);// 设置画笔颜色
            paint.setStrokeWidth(1f);// 线宽
            paint.setStyle(Paint.Style.FILL);// 选择空心或实心
            Point deviceScreenSize = new Point();
            ConfigUtil.getScreenSize(getContext(), deviceScreenSize);
            int width = 300;
            int scaled = (mOrientation == ScreenOrientation.LANDSCAPE ?
                    deviceScreenSize.x / deviceScreenSize.y : deviceScreenSize.y / deviceScreenSize.x) * width;
            int x = mOrientation == ScreenOrientation.LANDSCAPE ? scaled : width;
            int y = deviceScreenSize.y / 2
                    +  (mOrientation == ScreenOrientation.LANDSCAPE ? width : scaled);
            canvas.drawCircle(x, y, 1f, paint);
        }
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }

    /**
     * Extracts the host and port between "url=" and "st=" in the input URL. Port 7681 gives the
     * type I/II string, other ports type III, and no match gives null.
     */
    private void parseBoardType(String url){
        String regUrl = new String(url);
        String urlKey = "url=";
        String startSymKey = "st=";
        int urlIndex = regUrl.indexOf(urlKey);
        int startSymIndex = regUrl.indexOf(startSymKey);
        // Both markers are needed, and otherwise the board type is cleared.
        if(urlIndex>=0&&startSymIndex>=0) {
            regUrl = regUrl.substring(urlIndex, startSymIndex);
        }else{
            boardType = null;
            return;
        }
        if(TextUtils.isEmpty(regUrl)){
            boardType = null;
            return;
        }
        // Matches an IPv4 host followed by ":" and a port, and keeps the port.
        String regex = "(\\d+\\.\\d+\\.\\d+\\.\\d+)\\:(\\d+)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(regUrl);
        if(!m.find()){
            boardType = null;
            return;
        }
        m.group(1);
        String port = m.group(2);
        if(TextUtils.isEmpty(port)){
            return;
        }
        if("7681".equals(port)){
            boardType = ResourceManager.getString(R.string.privilin_hmcp_board_type_i_ii);
        } else {
            boardType = ResourceManager.getString(R.string.privilin_hmcp_board_type_iii);
        }
    }

    /**
     * Control was taken by someone else. Scene 2 is recorded, the listener is told, downloads
     * stop, the stream stops and the session ends in state 5.
     */
    private void controlLost(PlayStreamPayload data) {
        addScene(2L);
        if (mOnContronListener != null) {
            mOnContronListener.contronLost();
        }
        if (null != mDownloadTaskProxy) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }
        // The stream stops before state 5, so the teardown in onStopInternal sees game over.
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

    /**
     * Shows the control failure (UI status 40), resets play info and goes back to state 0 before
     * the same teardown as control loss.
     */
    private void controlFailed(final String msg) {
        object = new JSONObject();
        try {
            object.put("errorMessage", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(40, object.toString());
        if(cloudPlayInfo != null){
            cloudPlayInfo.reset();
        }
        setPlayerState(0);
        onStopInternal();
    }

    /**
     * Shared teardown for control loss and failure: sockets, IME work, timers, pings, recording,
     * permissions, the cid cache timer and the control cid.
     */
    private void onStopInternal(){
        resetState();
        disconnectWebSocket();
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "control lost";
            result.reportMessage = "control lost";
            switchIMECallback(result);
        }
        if(mGetCloudImeTransaction != null){
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("control lost");
        }
        stopReportClockDiffLatency();
        cleanTimer();
        PingManager.getInstance().stop();
        mHmIMEManager.hideInput();
        RecordHelper.getsInstance().stop();
        mHmRtcAdapter.unRegisterPermissionHandler();
        CountDownUtil.cancel("cidCacheTimer");
        cleanCidForControlLost();
    }

    /**
     * Permission callbacks are used once. The callback for the permission is taken and removed
     * under the same lock, and a missing one is logged.
     */
    @Override
    public void handlePermissionResult(String permission , boolean isOpen){
        synchronized (mPermissionCBs) {
            HmPermissionCallback mPermissionCB = mPermissionCBs.get(permission);
            if (mPermissionCB == null) {
                Log.e(TAG, "Permission of " + permission + " callback is null.");
                return;
            }
            mPermissionCB.handlePermissionResult(isOpen);
            mPermissionCBs.remove(permission);
        }
    }

    /**
     * Repeating swipe for the right stick. Every 80 ms the touch moves by moveSpeed times the
     * stick value. At an edge it lifts and presses again at the anchor. Example: speed 0.04, stick
     * 1, anchor 0.8 reaches 1.0 after about five steps, then restarts at 0.8.
     */
    public class TrackBallRMoveThread extends Thread {
        private float mx;
        private float my;
        private float x;
        private float y;
        private float z;
        private float rz;
        private boolean isSend = true;

        public TrackBallRMoveThread(float x, float y) {
            this.mx = x;
            this.my = y;
            this.x = x;
            this.y = y;
        }
        @Override
        public void run() {
            super.run();
            // Registers the swipe so a macro start can lift it through
            // clearMapModeEvent("trackBallRMove").
            mapModeEventMap.put("trackBallRMove", "" + this.x +this.y );
            // 事件类型: 1 按下, 2 抬起, 3 移动
            while (isSend && !morePointIsRun) {
                // Positions are clamped into [0, 1], so reaching the edge is detected by equality
                // with 0 or 1.
                x = chooseNo(x + moveSpeed * z);
                y = chooseNo(y + moveSpeed * rz);
                // At the edge the touch moves there, lifts, presses again at the anchor and takes
                // one step.
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(this.x, this.y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + this.x + " , " + this.y);
                    sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(this.x, this.y));
                    x = chooseNo(x + moveSpeed * z);
                    y = chooseNo(y + moveSpeed * rz);
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(this.x, this.y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(this.x, this.y));
                }
                // Steps are spaced 80 ms apart, and an interrupt only skips one wait.
                try {
                    sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
            // When a macro stopped the loop, the macro has already lifted this touch. Otherwise
            // the final move and lift go out and the registration is removed.
            if (!morePointIsRun) {
                sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(this.x, this.y));
                sendMotionEvent(ACTION_UP_TYPE, new FPoint(this.x, this.y));
                mapModeEventMap.remove("trackBallRMove");
            }
        }

        /**
         * 设置是否停止发消息
         */
        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }

        /**
         * 设置移动方向分量
         */
        public void setMoveSp(float spx, float spy) {
            // In portrait, stick x drives screen y and minus stick y drives screen x, matching the
            // rotated video.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.z = spy;
                this.rz = -spx;
            } else {
                this.z = spx;
                this.rz = spy;
            }
        }

        /**
         * Clamps into [0, 1].
         */
        private float chooseNo(float value) {
            return Math.max(Math.min(value, 1f), 0f);
        }
    }

    /**
     * Plays a mapped point list. Each point is run by the type of the point before it, and a final
     * null step lifts what is still pressed.
     */
    public class MorePointThread extends Thread {

        private PointCoord coord;
        /**
         * clickTime is how long a tap is held and the gap between taps, in ms. moveTime is the
         * step in ms for interpolated slides.
         */
        private long clickTime = 50;
        private int moveTime = 18;
        private PointCoord2 hisPoint;
        private boolean isDown;

        public MorePointThread(PointCoord coord) {
            this.coord = coord;
        }

        @Override
        public void run() {
            super.run();
            try {
                for (PointCoord2 nowPoint : coord.pointList) {
                    // A runTime of 0 becomes 100 ms.
                    if (nowPoint.runTime == 0) {
                        nowPoint.runTime = 100;
                    }
                    // The first point only becomes the start, and processing starts with the
                    // second.
                    if (hisPoint != null) {
                        processMorePoint(nowPoint);
                    }
                    hisPoint = nowPoint;
                }
                // The final call with null finishes a pending slide. A tap-type last point does
                // one more tap, and every type ends with morePointIsRun cleared.
                processMorePoint(null);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void processMorePoint(PointCoord2 nowPoint) throws InterruptedException {
            // The type of the previous point decides how to reach the current one.
            switch (hisPoint.keyType) {
                // Slide then tap: press at the previous point when not pressed, slide to this
                // point, lift, then tap this point once.
                case 3: // 滑动后点击
                    if (nowPoint == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(nowPoint);
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(nowPoint.x, nowPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    Thread.sleep(clickTime);
                    sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(nowPoint.x, nowPoint.y));
                    mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(nowPoint.x, nowPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
                // Tap in place: any held touch is lifted, the previous point is tapped, and the
                // thread waits its runTime.
                case 2: // 原地点击
                    if (isDown) {
                        sendMotionEvent(ACTION_UP_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                    }
                    sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    Thread.sleep(hisPoint.runTime);
                    break;
                // Press and slide: the touch stays down for the next step.
                case 1: // 按下并滑动
                    if (nowPoint == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(nowPoint);
                    break;

                // Type 0 lifts the held touch and clears the run flag. Later points still play.
                case 0: // 抬起
                    reMovePoint();
                    break;
            }
        }

        /**
         * Only a pressed touch is lifted. The run flag is cleared in every case.
         */
        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(ACTION_UP_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            setMorePointIsRun(false);
        }

        /**
         * Slides in steps of moveTime ms. Example: runTime 100 sends moves at i = 0, 18, 36, 54,
         * 72 and 90, then a last move exactly at the target.
         */
        private void pointMove(PointCoord2 nowPoint) throws InterruptedException {
            // Distance per millisecond of runTime, so step i lands at previous + i * d.
            float dx = (nowPoint.x - hisPoint.x) / hisPoint.runTime;
            float dy = (nowPoint.y - hisPoint.y) / hisPoint.runTime;
            for (int i = 0; i < hisPoint.runTime; ) {
                sendMotionEvent(ACTION_MOVE_TYPE,
                        new FPoint(hisPoint.x + i * dx, hisPoint.y + i * dy));
                mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                i = Math.min(i + moveTime, hisPoint.runTime);
                Thread.sleep(moveTime);
            }
            // The cache keeps the target point, and a macro interruption would lift there.
            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(nowPoint.x, nowPoint.y));
            mapModeEventMap.put("morePointMove", "" + nowPoint.x + "," + nowPoint.y);
        }
    }

    /**
     * Moves one touch out from a direction-pad anchor in growing steps. Each tick adds a quarter
     * of the radius, up to the full radius on the fourth tick.
     */
    public class DpadTimer extends CountDownTimer {
        private int keycode;
        private int i = 0;
        private PointCoord coord;
        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
            super(millisInFuture, countDownInterval);
            // In portrait the key is rotated: left becomes down, right up, down right and up left,
            // matching the rotated video.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                }
            } else {
                this.keycode = keycode;
            }
            this.coord = coord;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The step count caps at 4, so the offset stops at 1.0 times the radius.
            i = Math.min(++i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dpadPoint = new FPoint(coord.x + coord.rx *(-0.25f*i), coord.y);
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dpadPoint = new FPoint(coord.x + coord.rx *(0.25f*i), coord.y);
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    dpadPoint = new FPoint(coord.x, coord.y + coord.ry *(0.25f*i));
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    dpadPoint = new FPoint(coord.x, coord.y + coord.ry *(-0.25f*i));
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
                    break;
            }
        }
        @Override
        public void onFinish() {
        }
    }

    /**
     * Passes datacenter display info to the UI as status 44. Full display info JSON wins.
     * Otherwise id and name are sent, and nothing is sent when both are missing.
     */
    private void callbackSdkDisplayInfo(PlayStreamPayloadData playStreamPayloadData) {
        if ((TextUtils.isEmpty(playStreamPayloadData.idcId) || TextUtils.isEmpty(playStreamPayloadData.idcName))
                && (playStreamPayloadData.sdkDisplayInfo == null)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // When the display info is not valid JSON, the empty object is sent.
            if (playStreamPayloadData.sdkDisplayInfo != null) {
                jsonObject = new JSONObject(playStreamPayloadData.sdkDisplayInfo);
            } else {
                jsonObject.put("idcId", playStreamPayloadData.idcId);
                jsonObject.put("idcName", playStreamPayloadData.idcName);
            }
        } catch (JSONException e) {

        }
        UiMessageSend(44, jsonObject.toString());
    }

    /**
     * Stream URL timeout armed by waitStreamUrl through createTimer. rootCause carries the wait's
     * error message.
     */
    public class TimeOutTask extends CountDownTimer {
        private String rootCause = "";

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         */
        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String rootCause) {
            super(millisInFuture, countDownInterval);
            this.rootCause = rootCause;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mRequestManager == null) {
                return;
            }
            // A non-control session that is still playing requests a new service instead of
            // failing.
            if (!isGetContron && !mRequestManager.isStopPlay) {//没拿到控制权，请求重连
                mRequestManager.getReCloudServiceRequestV2();
            } else {//超时，回调错误
                String errorCode = "100099009";
                // Error 100099009, or 100099099 when ping-pong was not normal, with "-cid" when
                // known.
                if (cloudPlayInfo != null && !cloudPlayInfo.isPingPongNormal()) {
                    errorCode = "100099099";
                }
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode += "-" + mRequestManager.getCloudId();
                }
                object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("rootCause", rootCause).put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_timeout)), 23);
                // Release happens through handler case 222 on the main thread, and only when a
                // service was held.
                if (mHmcpHandler != null) {
                    Message msg = mHmcpHandler.obtainMessage();
                    msg.what = 222;
                    msg.obj = object.toString();
                    mHmcpHandler.sendMessage(msg);
                }
                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            }
        }
    }

    /**
     * Delayed token refresh armed by refreshStoken. When it finishes, a new service is requested
     * with getCloudService(0, 1) and the UI gets waiting status 8.
     */
    public class RefreshStokenTask extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         */
        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }
            // Refreshing would discard the op4.5 stream while op5 is still expected.
            if (isWaitStreamUrlPre()) {
                String message = "refreshStoken cancel because pooled restart receive op4.5 but not receive op5";
                LogUtils.d(TAG, message);
                CountlyUtil.recordEvent("12200", message);
                return;
            }
            if (mRequestManager != null) {
                UiMessageSend(8, "");
                mRequestManager.getCloudService(0, 1);
            }
        }
    }


    /**
     * Reacts to connectivity changes while a session is configured. Background only updates state.
     * The foreground handles Wi-Fi/mobile switches, replays after an outage and reports lost
     * network.
     */
    public class HmNetworkBroadcastReceiver extends BroadcastReceiver {
        private HmNetworkBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            // Ignored until play settings exist and after stop() clears the app name.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }
            //在后台和在前台
            if (isBackground) {
                // In the background the network state is refreshed. Coming back online moves an
                // errored session (4) to 0 so onRestart replays, and going offline pauses
                // downloads.
                getCurrentNetType();
                if (isNetworkOk) {
                    if (null != mRequestManager && !mRequestManager.isStopPlay) {
                        if (mPlayerState == 4) {
                            mPlayerState = 0;
                        }
                    }
                } else {
                    pauseDownloadTask();
                }
                return;
            }
            // Only connectivity broadcasts are handled in the foreground.
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                LogUtils.e(TAG, "==networkReceiver currentNetType = " + (currentNetType == 1 ? "wifi" : "mobile"));
                boolean toReplay = false;
                //netInfo!=null才有效
                if (netInfo != null && netInfo.isAvailable()) {
                    int type = netInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    // currentNetType still holds the old type here. TYPE_WIFI after mobile (0)
                    // shows status 4, and TYPE_MOBILE after Wi-Fi (1) shows the 4G tip as status
                    // 5.
                    if (type == ConnectivityManager.TYPE_WIFI && currentNetType == 0) {
                        LogUtils.e(TAG, "==networkReceiver networkReceiver=>mobile to wifif and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(4, "");
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE && currentNetType == 1) {
                        LogUtils.e(TAG, "==networkReceiver=>wifi to mobile and isNetworkOk is " + isNetworkOk);
                        UiMessageSend(5, getMetaInfoByKey("tips_change_wifi_to_4g"));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    //设置重连标志位；当前无网，有网后重连
                    if (!isNetworkOk) {
                        // isNetworkOk is still false from the outage, so a replay is posted.
                        // Handler MSG_HMCP_REPLAY then marks the network as good.
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                        toReplay = true;
                    }
                    if (toReplay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    // A network type change stops any speed test, whose results would mix two
                    // networks.
                    if (currentNetType != type && mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("status", "stop");
                            json.put("stopByApp", "0");
                            json.put("msg", "network change");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", json.toString());
                    }
                    // The new type is stored only after the comparisons above.
                    currentNetType = type;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // 无可用网络
                    isNetworkOk = false;
                    // Loss pauses downloads and reports the error and stop through
                    // notifyNetworkChanged before stopping speed tests.
                    LogUtils.e(TAG, "==networkReceiver=>TYPE_WIFI==not ok and isNetworkOk:" + isNetworkOk);
                    pauseDownloadTask();
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("status", "stop");
                            json.put("stopByApp", "0");
                            json.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", json.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }

            }
        }
    }


    /**
     * Reports media volume changes to analytics. Each change restarts a 2000 ms delay, so a run of
     * changes within 2 s sends one report.
     */
    public class VolumeChangeReceiver extends BroadcastReceiver {
        private VolumeChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==volumeChangeReceiver-----");
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==volumeChangeReceiver appName isEmpty -----");
                return;
            }
            // Background changes are not tracked, and onStart reports the volume on return.
            if (isBackground) {
                return;
            }
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {//媒体音量改变才通知
                // Only music-stream changes count, and broadcasts for other streams are ignored.
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    int systemMediaVolume = VolumeUtils.getCurrentMediaVolumeInt(context);
                    // Changes are compared with the last seen level, so a repeated broadcast with
                    // the same value schedules nothing.
                    if (currentVolume != systemMediaVolume) {
                        currentVolume = systemMediaVolume;
                        // Removing the pending message first keeps at most one report queued.
                        mHmcpHandler.removeMessages(MSG_VOLUME_SEND);
                        mHmcpHandler.sendEmptyMessageDelayed(MSG_VOLUME_SEND, 2000);
                    }
                }
            }
        }
    }
}
