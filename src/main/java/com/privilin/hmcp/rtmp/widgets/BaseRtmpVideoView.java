/*
 * Runs one RTMP cloud-play session inside a video view. play(Bundle) stores the launch parameters;
 * play() or startPlay() then sends the request through playInternal and playRequest. The request
 * manager answers through onGetCloudServiceSuccess, onResponse and handleMessage, whose numbered
 * operations feed playPreparation with the stream, input and screen URLs. Once the service is
 * granted and the URLs are prepared, whichever comes second calls syncSpeedVsPlay, and start2Play
 * starts the player and opens the input, screen and transfer sockets. Socket losses, player errors
 * and timeouts go through refreshStoken, reconnectAccess and the CountDownTimer subclasses made by
 * startTimer, and touch, key and joystick input become text commands on the instance socket.
 */
package com.privilin.hmcp.rtmp.widgets;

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
import android.net.Uri;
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
import com.privilin.hmcp.beans.CommonPayloadDataQueues;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.KeepAlivePayload;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PauseServicePayload;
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
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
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
import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.SoftKeyBoardListener;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.utils.Utils;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

/**
 * Besides showing the stream, the view takes per-frame delay samples through
 * notifyRtmpFrameDelayInfo, the callback declared by CcallJava.RtmpOnFrameDelayListener, and turns
 * them into delay reports.
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {

    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();


    /* **************** 1: 私有常量 **************** */

    private static final boolean IS_RECORD_LIFE_CYCLE_EVENT = true;
    // 输入设备
    public static final int INPUT_DEVICE_NONE = 0;
                     // 触屏模式
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
           // 手柄模式(遥控器)
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;
                // 键鼠模式
    public static final int INPUT_DEVICE_GAMEPAD = 3;
                  // 手柄模式
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;
          // 虚拟手柄模式

    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;
    /**
     * Operation types passed with a device id to sendInputDevice. onGenericMotionEvent reports
     * mouse and joystick input with BUTTON, and forwardMessageToApplication reports the virtual
     * gamepad with VIRTUAL_TOUCH when an application message carries status 200.
     */
    public final static int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
           // 实体按键操作
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
   // 虚拟按键操作
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;
    // 手指触屏操作

    // 异步加载资源成功, 云服务准备就绪
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    // 计时任务类型
    private static final int REFRESH_STOKEN_TASK = 0;
    /**
     * Timer kinds chosen by startTimer, together with REFRESH_STOKEN_TASK above. Each kind owns
     * one field (mRefreshStokenTask, mReconnectAccess, mTimeOutTask, mWaitOperationFive), and
     * starting a kind first cancels the pending instance of that kind, so at most one of each is
     * waiting at a time.
     */
    private static final int RECONNECT_ACCESS = 1;
    private static final int TIME_OUT_TASK = 2;
    private static final int WAIT_OPERATION_FIVE = 3;
    private static final int DELAY_TIME_TO_REFRESH_STOKEN = 5 * 1000;

    /**
     * Keys of the play bundle and of related JSON. play(Bundle), playRequest and getQRCodeData
     * write the same key text as string literals rather than through these constants, so a changed
     * value here must be mirrored there before it has any effect.
     */
    public final static String USER_ID = "userid";
    public final static String APP_CHANNEL = "appChannel";
    public final static String APP_ID = "appId";
    public final static String CLIENT_PROVINCE = "clientProvince";
//省份
    public final static String CLIENT_CITY = "clientCity";
    public final static String CLIENT_ISP = "clientISP";
//运营商
    public final static String SCREEN_RESOLUTION = "screenResolution";
    public final static String PRIORITY = "priority";
    public final static String ORIENTATION = "orientation";
    public final static String ALLOW_COMPATIBLE_IPV6 = "allowCompatibleIpv6";
    public final static String VERTICAL_BACKGROUND = "verticalBackground";
    public final static String APP_NAME = "appName";
    public final static String C_TOKEN = "cToken";
    public final static String IS_SHOW_TIME = "isShowTime";
    public static final String ARCHIVED = "archived";
    public static final String ARCHIVE_FROM_BID = "archiveFromBid";
    public static final String ARCHIVE_FROM_USER_ID = "archiveFromUserId";
    public static final String INPUT_URL = "inputUrl";
    public static final String SCREEN_SHOT_URL = "screenShotUrl";
    public final static String EXTRA_ID = "extraId";
    public final static String C_ID = "cid";
    public final static String CID_DATA = "encryption";
    public final static String PAY_PROTO_DATA = "protoData";
    public final static String PAY_STR = "payStr";
    public final static String BAND_WIDTH_PEAK = "bandWidthPeak";
    public final static String BAND_WIDTH_PERIOD = "bandWidthPeriod";
    public final static String FPS_PERIOD = "fpsPeriod";
    public final static String DECODE_TIME_PERIOD = "decodeTimePeriod";
    public final static String PLAY_TIME = "playTime";
    public final static String VIEW_RESOLUTION_WIDTH = "viewResolutionWidth";
    public final static String VIEW_RESOLUTION_HEIGHT = "viewResolutionHeight";

    // json字段统一处理
    public final static String JSON_TAG_ERROR_MESSAGE = "errorMsg";
    public final static String JSON_TAG_ERROR_CODE = "errorCode";
    public final static String JSON_TAG_DATA = "data";
    public final static String JSON_TAG_OPERATION = "operation";
    public final static String JSON_TAG_STATUS = "status";
    public final static String JSON_TAG_MESSAGE = "msg";
    public final static String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";

    public final static String TIPS_MSG = "message";

    /* **************** 2: 公有常量 **************** */

    // 虚拟按键触摸事件类型
    public static final int GAMEPAD_MODE_NONE = 1;
    /**
     * Values of mCurrentInputMode. MAP routes gamepad keys, sticks and hat through the button
     * mapping that initButtonMappings installs; NONE forwards raw axis values. With any other
     * value processJoystickInput sends nothing, and onKeyDown and onKeyUp take the keyboard path
     * as they do for NONE.
     */
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;
    /**
     * Action codes written as the first number of a "mouse:%d:x,y" command. onTouchEvent maps DOWN
     * and POINTER_DOWN to 1, UP, POINTER_UP and CANCEL to 2, and MOVE to 3; the mapped-key, stick
     * and track code sends the same codes for the touches it emulates.
     */
    public final static int ACTION_DEFAULT_TYPE = 0;
    public final static int ACTION_DOWN_TYPE = 1;
    public final static int ACTION_UP_TYPE = 2;
    public final static int ACTION_MOVE_TYPE = 3;

    /**
     * Same values as PointCoord2.keyType, on which MorePointThread.processMorePoint switches: 0
     * lifts the finger, 1 drags to the next point, 2 taps in place and waits, 3 drags to the next
     * point and taps there.
     */
    public final static int MORE_POINT_END_TYPE = 0;
    public final static int MORE_POINT_MOVE_TYPE = 1;
    public final static int MORE_POINT_CLICK_TYPE = 2;
    public final static int MORE_POINT_MOVEANDCLICK_TYPE = 3;

    /**
     * Access reconnect limit checked in onResponse(-1). beginReconnect raises mWsReconnectCount
     * and a heartbeat (onResponse(2)) resets it; once five reconnects have been tried without a
     * heartbeat in between, the next loss ends the session with error 100099001.
     */
    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;

    // 云机状态
    public final static int STATE_CONNECT_PREPARED = 1;
    public final static int STATE_SHOW_PROMPT = 4;
    /**
     * mPlayerState value of a finished session. refreshStoken, downloadOnlyReplay, beginReconnect,
     * WaitOperationFive, RefreshStokenTask, syncSpeedVsPlay and both socket disconnect handlers
     * check it and stop there once it is set.
     */
    public final static int STATE_GAME_OVER = 5;
    /**
     * what-code of the message TimeOutTask.onFinish posts to mHmcpHandler; its case releases the
     * session with the error JSON carried in msg.obj.
     */
    public final static int TIMER_RUN = 222;
    public final static int CLICK_BUTTON_REPLAY = 4;
    public final static int CLICK_BUTTON_NOINPUT = 6;
    /**
     * Posted from onFirstFrameArrival so the view is made visible and focused on the main thread,
     * after the rest of the first-frame work.
     */
    public final static int FIRST_FRAME_ARRIVAL = 7;
    public final static String NO_INPUT_LIMIT_TIME = "noInputLimitTime";

    // 常用 arg1
    public static final int MSG_HMCP_REPLAY = 0;
    /**
     * what-codes for mHmcpHandler: REPLAY (0) comes from the network receiver when the network
     * returns, STOP (1) calls release(true), and code 4 calls reconnection.
     */
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    // 音量
    public static final int MSG_VOLUME_SEND = 22;

    /**
     * USB vendor and product id pairs that isGamePad accepts before it falls back to looking for a
     * HID interface on the device.
     */
    public static final GamePadId[] __GAME_PAD_LIST = {new GamePadId(8380, 21760)};
    /**
     * The texts of these names are the keys processJoystickInput, cacheModeMapEvent,
     * clearMapModeEvent and sendMessageToInstance actually use, but there they are written as
     * literals, so renaming a value here leaves those keys unchanged.
     */
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";
 //断开
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
 //手柄取消连接
    public final String GAMEPAD_STATUS_CONNECTED = "1";
 //连接
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";

    /**
     * Sent over the instance socket before the first gamepad input of a session, tracked by
     * gamepadEventDetected; onInstanceConnected sends it at once when a joystick is already
     * attached.
     */
    public final String GAMEPAD_CONNECTED = "startGamePad:";
 //手柄连接
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    final public int SAAS_WS_MAX_TIMES = 5;
    final public int SAAS_WS_DELAY = 2;

    /**
     * Last device id reported through sendInputDevice. The listener hears only changes, so a burst
     * of joystick samples reports the gamepad once; the id is stored only when a listener exists,
     * so without one nothing is remembered.
     */
    public int mCurrentInputDevice = 0;
    /**
     * GAMEPAD_MODE_NONE after init, GAMEPAD_MODE_MAP once initButtonMappings receives mapping
     * text, and whatever setButtonMappingMode stores after that.
     */
    public int mCurrentInputMode;
    private String mUid;
    public String mToken;
    public String mAppName;
    /**
     * Passed to the request manager in playRequest; null until setExtraData is called.
     */
    private IntentExtraData mExtraData;
    public UserInfo mUserInfo;

    public ScreenOrientation screen;
    /**
     * True while a MorePointThread replays a multi-point track. Key mapping, joystick motion and
     * the right-stick move thread then stop sending their own touches, and setButtonMappingMode
     * refuses a change only when a track runs before the game has started.
     */
    public boolean morePointIsRun = false;

    /**
     * -1 when the play bundle has no resolutionId; forwarded unchanged in playRequest as the
     * requested resolution.
     */
    public int mSelfResolutionId = -1;

    /**
     * Set in onGetCloudServiceSuccess and cleared by showRetryPrompt and operations 2, 6 and 7. It
     * picks service type 1 rather than 0 for access reconnects and stream-type switches, and the
     * timeout message (what 222) releases the session only while it is true.
     */
    public boolean isGetCloudServiceSuccess;
    private String mAction;
    /**
     * Access reconnect attempts: beginReconnect adds one, onResponse(2) resets it, and
     * onResponse(-1) compares it with MAX_CONNECT_WS_SERVER_COUNT before scheduling another.
     */
    public int mWsReconnectCount = 0;

    //刷新token的原因
    public String mResfreshStokenReasons = "";

    /**
     * 0 after resetState, 2 once the cloud service is granted or a stream is pending, 3 once
     * syncSpeedVsPlay starts the stream. onSwitchResolution(String) needs 3 here or in
     * curConnectState, and playPreparation starts playing at once only when it finds 2.
     */
    public int curCloudServiceState = 0;
    /**
     * Taken from the stream payload in playPreparation and handed out by getQRCodeData.
     */
    public String encryption;

    private String mUserDeviceInfo;

    private boolean mIsAllowCompatibleIPV6 = false;
    private boolean mIsAhead = false;
    /**
     * Set by operation 16 and cleared when the input socket connects. While set, losing the input
     * or screen socket neither reconnects nor refreshes the token, and refreshTransferToken does
     * nothing.
     */
    private boolean SASS_SERVER_MAINTENANCE = false;
    private int mAppId;
    private String mAppChannel;
    private int mPriority;
    private String mComponentName;
    private String mExtraId;
    private String mPayStr;
    private String mProtoData;
    private int mComponentType;

    /**
     * Forwarded in playRequest; 0 when the bundle has no noInputLimitTime.
     */
    private int mNoInputLimitTime;
    /**
     * URL of the screen socket. The same value serves as upload URL, download URL and transfer
     * socket URL, and an empty value skips both the screen and the transfer connection.
     */
    public String screenUrl;
    /**
     * "<width>x<height>" text from the stream payload; while it is non-empty onMeasure narrows the
     * view in portrait.
     */
    public String screenResolution;
    public String mVideoUrl;
    public String mVInputUrl;
    private String promptMsg;
    public String mAudioUrl;
    /**
     * When true, playRequest adds is_change_stream_type to the request; startPlay sets it to false
     * before replaying.
     */
    private boolean isChangeStreamType;

    /**
     * Set by operation 57 when control was taken over rather than restored. onSwitchResolution
     * refuses to switch while it holds, and resetGetContron clears it before a normal play.
     */
    private boolean isExchangeControl = false;

    private BroadcastReceiver networkReceiver;
    /**
     * -1 until playInternal reads the network type. The network receiver compares it with the new
     * type to detect Wi-Fi and mobile switches and to stop a running speed test, then stores the
     * new type.
     */
    private int currentNetType = -1;

    /**
     * -1 when the bundle has no internetSpeed. playRequest sends max(mBitRate, (int)
     * mInternetSpeed) as bitRate, so with mBitRate 0 a speed of -1 gives 0 and a speed of 8000.7
     * gives 8000.
     */
    public float mInternetSpeed = -1;

    private String mConfigInfo;


    /**
     * Set in start2Play only for the first cloud-service grant of a session
     * (mIsFirstGetCloudService), so the seconds in the scene stop messages count from the first
     * start and not from reconnects.
     */
    private long startPlayTime;
    /**
     * True when the bundle lacks archived; the positional play overload always sets it to true.
     */
    private boolean mArchived;
    private String mArchiveFromBid;
    private String mArchiveFromUserId;

    // 音量广播
    private BroadcastReceiver volumeChangeReceiver;

    /**
     * Starts at -1 so the first music-volume broadcast always differs and schedules a report.
     */
    private int currentVolume = -1;
    private float mSpeed = 0f;

    public int SHOW_MOUSE_TIME = 500;

    public float mouseX = -1.0f;
    public float mouseY = -1.0f;

    public Paint paint = new Paint();
    /**
     * Parsed from screenResolution in playPreparation; while either is 0, onMeasure derives the
     * width from the measured size alone.
     */
    private int streamWidth = 0;
    private int streamHeight = 0;

    /**
     * Replaced in play(Bundle) by the bundle's cutOutHeightPercent array, which is null when the
     * key is absent, and forwarded in playRequest.
     */
    private float[] mCutOutsHeightPercent = new float[]{0, 0};

    // 获取码率
    public int mBandWidthPeak;

    /**
     * Statistics periods from the bundle. onFirstFrameArrival hands them to the native statistics,
     * the delay reports divide the player's fps and bit-rate counts by them when they are
     * positive, and stopStastics sets all of them to 0.
     */
    public int mBandWidthPeriod;
    public int mFPSPeriod;
    public int mDecodeTimePeriod;
    private OnLivingListener mOnLivingListener;
    private OnContronListener mOnContronListener;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    /**
     * Set by setSupportLiving from the payload's supportLiving; refreshes, replays, reconnection
     * and resolution switches put it back to UNKNOWN.
     */
    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;
    /**
     * One pending instance of each timer kind at most, created and replaced by startTimer.
     */
    private TimeOutTask mTimeOutTask;
    private ReconnectAccess mReconnectAccess;
    private RefreshStokenTask mRefreshStokenTask;
    private WaitOperationFive mWaitOperationFive;
    private int mViewResolutionWidth;
    private int mViewResolutionHeight;

    /**
     * Created on the first getTransferDelegate call that finds the request manager reporting the
     * transfer channel open; null before that.
     */
    private TransferHelper mTransferHelper = null;
    /**
     * Queried by getClockDiffVideoLatencyInfo for the frame delay at that moment.
     */
    private CcallJava ccallJava;


    /**
     * Bound to the main looper, so timers and broadcast receivers post here to release, replay or
     * change the view on the main thread.
     */
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HMCP_REPLAY:
                    // Replays only when the player had not gone past playing (state at most 3) or
                    // the network had been marked down.
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    // Set after the check, so the check above still sees the false value that made
                    // the network receiver post this message.
                    isNetworkOk = true;
                    break;
                // Posted by TimeOutTask.onFinish. Releases with the error JSON from msg.obj and
                // marks state 4, but only once the cloud service had been granted.
                case 222:
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                case MSG_SET_SCREEN_BRIGHTNESS:
                    // msg.obj must hold a Float; sendScreenBrightness posts this only for values
                    // in (0, 1].
                    setScreenBrightness((Float) msg.obj);
                    break;
                // The view stays hidden and unfocused until the first frame. If the input method
                // is showing, focus then moves to mHideView so typed text keeps arriving there.
                case FIRST_FRAME_ARRIVAL:
                    setVisibility(View.VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    if (mHmIMEManager.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case MSG_HMCP_STOP:
                    release(true);
                    break;
                // what 4 has the same value as STATE_SHOW_PROMPT and CLICK_BUTTON_REPLAY; it
                // restarts the session through reconnection.
                case 4:
                    reconnection();
                    break;
                case MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                // VolumeChangeReceiver removes this message and posts it again 2 seconds later on
                // each change, so a quick series of volume changes records only the last volume.
                case MSG_VOLUME_SEND:
                    CountlyUtil.recordEvent("13425", "volume change:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
                    break;
            }
        }
    };

    /**
     * Callbacks of the screen socket (the instance ws server). Binary frames go to notifyCapScreen
     * and text to wsServerMessageDispatcher; connect and disconnect drive recording, sensors, the
     * screen monitor and reconnection.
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

        // Work that needs the screen socket starts here, in this order: screen recording, the
        // input method list, sensors, the current orientation and the screen monitor.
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

        // A lost screen socket either reconnects to the same URL after 30 ms or, when
        // isNeedRefreshStoken(1) asks for it, refreshes the token. Nothing is retried in the
        // background, and the sensors stop in every case.
        @Override
        public void onDisconnect(int code, String reason, boolean showPrompt) {
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect ====");
            // In the background the loss is left alone; onRestart or restartGame rebuild the
            // session later.
            if (!isBackground) {
                boolean isNeedRefreshStoken = isNeedRefreshStoken(1);
                String retryMsg = "";
                // From the first retry on, the report also names how many reconnects have failed.
                if (mInstanceWsReconnectCount > 0) {
                    retryMsg = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceWsReconnectCount);
                }
                ReportBaseError reportBaseError = new ReportBaseError(code + "", reason + "," + retryMsg);
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(reportBaseError));
                // Without a network only an event is recorded; the network receiver posts
                // MSG_HMCP_REPLAY once it returns.
                if (isNetworkOk) {
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));
                    if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER) {
                        if (!isNeedRefreshStoken) {
                            disconnectSocketIo(false, true, false);
                            // The count rises inside the runnable, so it counts attempts actually
                            // started; playPreparation resets it to 0 when new stream URLs arrive.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInstanceWsReconnectCount++;
                                    connectWsServer(screenUrl);
                                }
                            }, 30);
                        } else {
                            // Token refresh path: only the screen socket is closed, and needClear
                            // false makes refreshStoken leave the playing stream running.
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
            stopSensor();
        }
    };
    /**
     * Empty or null selects the old ButtonMappings format handled by processKey; any version text
     * selects the keyed mappingEventMap handled by processKey2.
     */
    public String mappingVersion;
    private FileDownloadUtil mFileDownloadUtil;

    // 按键映射
    public ButtonMappingUtil buttonMappingUtil;
    /**
     * Set only by setButtonMapping, for the old format.
     */
    public ButtonMappings mCurrentButtonMappings;
    /**
     * New-format mapping keyed by Android key code. Fn combinations sit under keycode + fnKey *
     * 1000, and the entries under 999, 998 and 993 become mTrackBallL, mTrackBallR and
     * buttonDirection.
     */
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    /**
     * Pending releases for mapped touches still held. A coordinate key holds a ready "mouse:2:x,y"
     * command; the names dpadDirection, trackBallL, trackBallR, trackBallRMove and morePointMove
     * hold coordinates instead. sendMorePointEvent flushes all of them through clearMapModeEvent.
     */
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    /**
     * Pending release commands of the new format, keyed by the key code (fn-combined or plain)
     * that pressed the touch.
     */
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    /**
     * Fn keys currently held, in press order; processKey2 tries combinations with the newest fn
     * key first.
     */
    public ArrayList<Integer> fnList = new ArrayList<>();
    /**
     * Last remote point sent for each pointer id, filled on down and move;
     * calculateUpPointerSpecial lifts there and both lift policies remove the entry.
     */
    private HashMap<Integer, FPoint> mHistoryPoints;

    // 手柄摇杆与方向键
    public FPoint dpadPoint;
    public DpadTimer dpadtimer;
    public boolean isJoypad2Dpad;
    /**
     * Delayed lift of the left-stick touch after the stick returns to center.
     */
    public TrackBallTask mTrackBallTask;
    /**
     * Running right-stick move thread, or null; sendTrackBallRMove starts, updates and stops it.
     */
    public TrackBallRMoveThread moveThread;

    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
    /**
     * Emulated right stick, used when no right stick is mapped: the first mapped button pressed
     * becomes its origin (oX, oY) and keyCode, right-stick motion shifts that touch, and releasing
     * the button lifts it at the shifted point.
     */
    public PointCoord mTrackBallRZ = new PointCoord();
    public PointCoord buttonDirection = null;
    public boolean mTrackBallRMove = false;
    /**
     * Step per 80 ms tick of TrackBallRMoveThread, in screen fractions per unit of stick
     * deflection; replaced by the mapping's right-stick speed when that is non-zero.
     */
    public float moveSpeed = 0.04f;
    /**
     * Whether "startGamePad:" has been handed to the socket manager in this session.
     */
    public boolean gamepadEventDetected = false;
    /**
     * True while at least one fn key is held.
     */
    public boolean mFnDown = false;
    /**
     * Left-stick state: 0 idle, 1 touch down and moving, 2 stick centered with the lift pending in
     * mTrackBallTask. mAxisStatusR follows the same values for the right stick, but lifts without
     * a delay.
     */
    public int mAxisStatus = 0;
    public int mAxisStatusR = 0;
    /**
     * Direction touch currently held for the hat in the old format; it is lifted before another
     * direction is pressed.
     */
    public PointCoord mHatCoord = null;
    /**
     * Pseudo key code (994 to 997) of the hat direction currently pressed in the new format, 0
     * when none.
     */
    public int pointCode = 0;
    /**
     * Last raw axis values sent in GAMEPAD_MODE_NONE, so an unchanged sample sends nothing.
     */
    public float mLastX = 0;
    public float mLastY = 0;
    public float mLastZ = 0;
    public float mLastRZ = 0;
    public float mLastHatX = 0;
    public float mLastHatY = 0;

    /* **************** 7: 内部类 **************** */

    public class TrackBallTask extends CountDownTimer {

        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Fires after Constants.TRACK_BALL_TASK_TIMER and lifts the left-stick touch only if the
         * stick is still centered (state 2). Moving the stick again before that cancels this task
         * and sets state 1, so the finger stays down.
         */
        @Override
        public void onFinish() {
            if (mAxisStatus == 2) {

                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0.0F, 0.0F, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    /**
     * Remote point in screen fractions. equals compares exact float values, which
     * calculateUpPointerSpecial relies on to notice a lift point that differs from the last move.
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

        @Override
        public boolean equals(Object o) {
            if (o instanceof FPoint) {
                FPoint point = (FPoint) o;
                return x == point.x && y == point.y;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    /**
     * Started after operation 62 for Constants.FIRST_FRAME_TIMEOUT. If operation 5 has not
     * cancelled it and control is not held, it requests the cloud service again; cancelling it
     * through cancelTimer also clears both operation flags.
     */
    public class WaitOperationFive extends CountDownTimer {

        public WaitOperationFive(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }

            if (!isGetContron) {
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                mRequestManager.getReCloudServiceRequestV2();
            }

        }
    }

    /**
     * Delay wrapper started by reconnectAccess; finishing calls beginReconnect.
     */
    public class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            beginReconnect();
        }
    }

    /**
     * Each constructor runs init after the superclass constructor.
     */
    public BaseRtmpVideoView(Context context) {
        super(context);
        init(context);
    }

    public BaseRtmpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Null until initManager, requestPrepare or connectWsServer creates the socket manager.
     */
    @Override
    public IWebSocket getWebSocket() {
        return mWebSocketManager;
    }


    /**
     * Upload and download both use the screen socket URL.
     */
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
        init(context);
    }

    /**
     * The listener comes from the hosting context when it implements HmcpPlayerListener, and input
     * starts in GAMEPAD_MODE_NONE until mapping text arrives.
     */
    private void init(Context context) {
        LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
        initView(context);
        ccallJava = new CcallJava();
        mCurrentInputMode = GAMEPAD_MODE_NONE;
    }

    /**
     * Parses the mapping text from the meta info key_map_content_tv. An empty text leaves the
     * input mode alone; otherwise the mode becomes MAP even before parsing, and the version text
     * decides between the old ButtonMappings object and the keyed map.
     */
    private void initButtonMappings(String mInputUrl) {
        if (TextUtils.isEmpty(mInputUrl)) {
            return;
        }
        mCurrentInputMode = GAMEPAD_MODE_MAP;
        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(mInputUrl);
        mappingVersion = buttonMappingUtil.getVersion();
        if (TextUtils.isEmpty(mappingVersion)) {
            setButtonMapping(buttonMappingUtil.getButtonMapping());
        } else {
            mappingEventMap = buttonMappingUtil.getMappingEventMap();
            // In the keyed format the two sticks and the direction pad are ordinary entries under
            // fixed codes rather than named fields.
            mTrackBallL = mappingEventMap.get(999);
            mTrackBallR = mappingEventMap.get(998);
            buttonDirection = mappingEventMap.get(993);

            if (mTrackBallL != null) {
                // A zero radius would pin the stick touch to its center, so 0.1 horizontally and
                // 0.18 vertically are used instead.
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
                // A zero speed makes the right stick hold a touch offset from its center; any
                // other speed makes it drag a touch continuously through TrackBallRMoveThread at
                // that speed.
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

    /**
     * Installs an old-format mapping; null leaves mapping, sticks and defaults untouched. The same
     * radius and speed defaults as in initButtonMappings apply.
     */
    @Override
    public void setButtonMapping(ButtonMappings mButtonMappings) {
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

    /**
     * Stores the mode and returns true unless a multi-point track is running before the game has
     * started.
     */
    @Override
    public boolean setButtonMappingMode(int InputMode) {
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


    /**
     * mHistoryPoints is a plain HashMap; it is only used by touch handling on the UI thread.
     */
    private void initView(Context context) {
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
        // Each manager is created once and reused by later calls; the socket manager comes first
        // because the request, message and ws message managers are built around it.
        // mCloudFileManager must exist already, since its observer is registered without a check,
        // and cloudPlayInfo is shared with the request and socket managers.
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
        }

        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
            mRequestManager.setHmcpSaasRequestListener(this);
            mRequestManager.setWebSocketManager(mWebSocketManager);
        }
        // Configuration and listener are applied on every call, so a listener set through
        // setHmcpPlayerListener reaches the managers on the next play.
        mRequestManager.initConfigInfo();
        mRequestManager.setHmcpPlayerListener(mListener);
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        mMessageManager.setHmcpPlayerListener(mListener);

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }

        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager(mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }

        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager.getObserver());

        mRequestManager.setCloudPlayInfo(cloudPlayInfo);

        mWebSocketManager.setCloudPlayInfo(cloudPlayInfo);
    }


    /**
     * 注册广播监听
     */
    @Override
    public void onAttachedToWindow() {
        // Receivers are registered on attach and removed on detach; registerReceiver skips a
        // receiver whose field is set, so the extra call in play(Bundle) does not register twice.
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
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
        // curConnectState 5 marks the pause: refreshStoken, beginReconnect, RefreshStokenTask,
        // resetState and operation 5 then leave the session alone until restartGame or onRestart
        // set it back to 0.
        recordLifeCycleEvent("pauseGame");
        UiMessageSend(StatusCallbackUtil.getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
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
        // Undoes pauseGame: clears curConnectState, hands the elapsed game time to the request
        // manager, replays when the player had not gone past playing or queryScene(1L) reports the
        // wait scene that operations 1 and 9 add, and turns sound back on.
        recordLifeCycleEvent("restartGame");
        curConnectState = 0;
        if (mRequestManager != null) {
            mRequestManager.setmPlayTime(cloudPlayTime);
        }
        if (mPlayerState <= 3 || queryScene(1L)) {
            rePlay();
        }
        turnOnSound();
        // Reacquired only while it is not held, so after pauseGame has released it the lock is
        // taken again.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * One-line snapshot of the session state, appended to lifecycle events and error reports;
     * building it changes nothing.
     */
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

    /**
     * Every lifecycle hook, release and replay records its name with the state snapshot under
     * event 12301.
     */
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
        // Acts only when closeStream is set, as onPause and onStop only tear down then.
        // showScreenShot covers the view with the shot onPause took until the first frame posts
        // MSG_HIDE_SCREEN_SHOT.
        recordLifeCycleEvent("onRestart");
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
        if (isBackground) {
            CountlyUtil.recordEvent("13425", "app back to the foreground:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        }
        isBackground = false;

        CountlyUtil.recordEvent("12040");
    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        if (!closeStream) return;
        LogUtils.i(TAG, "===onResume====");
        turnOnSound();
        if (null != mWakeLock) {
            mWakeLock.acquire();
        }
        RecordHelper.getsInstance().resume(getContext());
    }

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
        UiMessageSend(StatusCallbackUtil.getCallbackData(35, ""));
        turnOffSound();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        stopSensor();
        unregisterScreenMonitor();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        curConnectState = 5;
        release(true);
        cleanTimer();
        RecordHelper.getsInstance().pause();
        CountDownUtil.cancel("cidCacheTimer",getContext());
    }

    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");

        curConnectState = 0;
        cleanTimer();
        stop();
        mHmcpHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mOnLivingListener = null;
        mOnContronListener = null;
        IjkVideoView.cloudPlayInfo = null;

    }

    @Override
    public void stopAndDismiss(Activity activity, int timeLimit) {
        HmcpRequestManager.mArchiveMinSeconds = timeLimit;
        release();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Both receivers are registered on the application context and stay active until
     * unregisterReceiver; a non-null field means the receiver is already registered.
     */
    private void registerReceiver() {
        if (networkReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            CountlyUtil.recordEvent("12304","network broadcast register");
            networkReceiver = new HmNetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().getApplicationContext().registerReceiver(networkReceiver, filter);
        }
        if (volumeChangeReceiver == null) {
            LogUtils.i(TAG, "=====registerReceiver===========");
            volumeChangeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getContext().getApplicationContext().registerReceiver(volumeChangeReceiver,filter);
        }
    }

    /**
     * A field is cleared only after a successful unregister; a failure is logged and leaves it
     * set, so a later call tries again.
     */
    private void unregisterReceiver() {
        if (networkReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                CountlyUtil.recordEvent("12304","network broadcast unregister");
                getContext().getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception ex) {
                LogUtils.e(TAG, "==unregisterReceiver==" + ex.toString());
            }
        }
        if (volumeChangeReceiver != null) {
            try {
                LogUtils.i(TAG, "=====unregisterReceiver===========");
                getContext().getApplicationContext().unregisterReceiver(volumeChangeReceiver);
                volumeChangeReceiver = null;
            } catch (Exception ex) {
                LogUtils.e(TAG, "==unregisterReceiver==" + ex.toString());
            }
        }
    }


    @Override
    public void setUserInfo(UserInfo userInfo) {
        LogUtils.i(TAG, "===setUserInfo====" + userInfo.toString());
        CountlyUtil.mUID = mUid = userInfo.userId;
        mUserInfo = userInfo;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "setExtraData = " + extraData + " mRequestManager is " + (mRequestManager == null));
        mExtraData = extraData;
    }

    @Override
    public void setConfigInfo(String configInfo) {
        LogUtils.i(TAG, "===setConfigInfo====" + configInfo);
        mConfigInfo = configInfo;
    }

    @Override
    public void playForTesting(PlayTestData data) {
        LogUtils.i(TAG, "===playForTesting====");
        initManager();
        UiMessageSend(StatusCallbackUtil.getCallbackData(34, ""));
        mVideoUrl=data.videoUrl;
        mAudioUrl=data.audioUrl;
        mVInputUrl =data.inputUrl;
        screenUrl=data.screenUrl;
        setOrientationInit(data.orientation);
        Constants.PLAY_PREPARE = false;
        convertVideoAndAudioPathASync(mVideoUrl,mAudioUrl,()->onPathsConverted());
    }
    private void onPathsConverted() {
        start2Play();
    }

    /**
     * Positional overloads fill in -1 for the internet speed and an empty pay string where they
     * take none.
     */
    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId) {
        play(orientation,playTime,prodId,appId,appName,cToken,extraId, -1.00f, "");
    }

    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId, float InternetSpeed) {
        play(orientation,playTime,prodId,appId,appName,cToken,extraId,InternetSpeed,"");
    }

    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId, String payStr) {
        play(orientation,playTime,prodId,appId,appName,cToken,extraId, -1.00f,payStr);
    }

    /**
     * Stores launch parameters and shows the opening scene; the request itself starts with play()
     * or startPlay(). While mAppName is set from an earlier call the method returns after the
     * scenes, the superclass and the orientation field screen, so repeated calls do not overwrite
     * a running session.
     */
    @Override
    public void play(Bundle bundle) {
        removeScene(1L);
        removeScene(2L);
        super.play(bundle);
        int cleanCacheCid = 0;
        // cleanCacheCid is only written to the lifecycle event.
        if (bundle.containsKey("cleanCacheCid")) {
            cleanCacheCid = bundle.getInt("cleanCacheCid");
        }
        String bundleLog = "play_bundle;ime_type=" + mClientImeType.imeType + ";cleanCacheCid=" + cleanCacheCid;
        recordLifeCycleEvent(bundleLog);
        screen = (ScreenOrientation) bundle.getSerializable("orientation");
        LogUtils.i("MiguLoadingView", "mOrientation=" + mOrientation);
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        handleSpecialBundle(bundle);
        setOrientationInit((ScreenOrientation) bundle.getSerializable("orientation"));
        // A playTime stored as long makes getInt return the default -1, which sends the read to
        // getLong; a stored int such as 120 is used directly.
        int oldPlayTime = bundle.getInt("playTime", -1);
        if (oldPlayTime != -1) {
            mHPlayTime = oldPlayTime;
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
        isShowTime = bundle.getBoolean("isShowTime",true);

        CountlyUtil.mLastCloudID = bundle.getString("cid");
        // The cid cache interval falls back to Constants.DEFAULT_CID_CACHE_INTERVAL when the
        // bundle lacks it.
        long cidCacheInterval = bundle.getLong("cidCacheInterval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        saveAndResetCidCacheData(cidCacheInterval);

        Constants.DEMO_TEST_INTERFACE_ID= bundle.getInt("demoTestInterfaceId");
        Constants.DEMO_TEST_INSTANCE_ID=bundle.getInt("demoTesInstanceId");
        // Province, city and carrier go to static fields of HmcpRequestManager and are empty when
        // absent.
        HmcpRequestManager.clientISP= bundle.getString("clientISP", "");
        HmcpRequestManager.clientProvince= bundle.getString("clientProvince", "");
        HmcpRequestManager.clientCity= bundle.getString("clientCity", "");

        mComponentType = bundle.getInt("componentType");
        mAction = bundle.getString("action");
        mComponentName = bundle.getString("componentName");
        mUserDeviceInfo = bundle.getString("userDeviceInfo");
        mCutOutsHeightPercent = bundle.getFloatArray("cutOutHeightPercent");
        verticalBackground= bundle.getInt("verticalBackground", -1);
        LogUtils.d(TAG, "verticalBackground getInt:" + verticalBackground);
        // setBackground reads verticalBackground, so it must run after that field is assigned.
        setBackground();
        if (bundle.containsKey("payStr")) {
            mPayStr = bundle.getString("payStr");
        } else {
            mPayStr = "";
        }
        if (bundle.containsKey("internetSpeed")) {
            // getValidSpeed decides the stored speed; without the key the speed is -1, which never
            // raises the requested bit rate.
            mInternetSpeed = getValidSpeed(bundle);
        } else {
            mInternetSpeed = -1f;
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
        if (bundle.containsKey("archived")) {
            mArchived = bundle.getBoolean("archived");
        } else {
            mArchived = true;
        }
        mFPSPeriod = bundle.getInt("fpsPeriod");
        mBandWidthPeriod = bundle.getInt("bandWidthPeriod");
        mBandWidthPeak = bundle.getInt("bandWidthPeak");
        mDecodeTimePeriod = bundle.getInt("decodeTimePeriod");
        // The absolute size is recorded only when both values are non-zero; a missing value stays
        // 0.
        mViewResolutionWidth = bundle.getInt("viewResolutionWidth", 0);
        mViewResolutionHeight = bundle.getInt("viewResolutionHeight", 0);
        if (mViewResolutionWidth != 0 && mViewResolutionHeight != 0) {
            CountlyUtil.recordEvent("13421", "App set absolute size: width=" + mViewResolutionWidth + ", height=" + mViewResolutionHeight);
        }
        mNoInputLimitTime = bundle.getInt("noInputLimitTime");
        // decodeType defaults to 1 and is copied into every delay report.
        decodeType = bundle.getInt("decodeType", 1);

        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6) {
            mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6", false);
        }
        registerReceiver();
        LogUtils.e(TAG, bundle.toString());
        UiMessageSend(StatusCallbackUtil.getCallbackData(1, ""));

        showVideoDialog();
        CountlyUtil.recordEvent("13425", "play(bundle):"+VolumeUtils.getCurrentMediaVolume(getContext()));
    }

    /**
     * When the interval differs from the stored one, the running cid cache timer is cancelled and
     * the stored expiry time set to 0; the new interval is stored either way. Stored 3600 with new
     * 600 cancels and resets, stored 600 with new 600 only rewrites.
     */
    private void saveAndResetCidCacheData(long cidCacheInterval) {
        long oldCidCacheInterval=DataUtils.getSharedInstance(getContext()).getPreferences("cid_cache_interval",Constants.DEFAULT_CID_CACHE_INTERVAL);
        if (cidCacheInterval!=oldCidCacheInterval){
            CountDownUtil.cancel("cidCacheTimer",getContext());
            DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_expire_time",0L);
        }
        DataUtils.getSharedInstance(getContext()).putPreferences("cid_cache_interval",cidCacheInterval);
    }

    /**
     * A positive verticalBackground is a resource applied to the parent view; if that fails, for
     * example when the parent is not a View, the loading color is used, as it is for 0 or -1.
     */
    private void setBackground(){
        LogUtils.d(TAG, "setVerticalBackground setVerticalBackground start");
        if(verticalBackground>0){
            try {
                ((View) getParent()).setBackgroundResource(verticalBackground);
                LogUtils.d(TAG, "setVerticalBackground setBackgroundResource:" + verticalBackground);
            } catch (Exception ex) {
                LogUtils.d(TAG, "setVerticalBackground exception:" + ex.toString());
                setBackgroundColor(Constants.LOADING_BG);
                ex.printStackTrace();
            }
        }else {
            LogUtils.d(TAG, "setVerticalBackground setBackgroundResource default:" + Constants.LOADING_BG);
            setBackgroundColor(Constants.LOADING_BG);
        }
    }

    /**
     * Ignored while mAppName holds a session; startPlay clears it first to come through here.
     * Archiving is always requested on this path.
     */
    private void play(ScreenOrientation orientation, long playTime, int prodId, int appId, String appName, String cToken, String extraId, float InternetSpeed, String payStr) {
        if (!TextUtils.isEmpty(mAppName)) {
            return;
        }
        setOrientationInit(orientation);
        mHPlayTime = playTime;
        mPriority = prodId;
        mAppId = appId;
        mAppName = appName;
        mToken = cToken;
        mExtraId = extraId;
        mPayStr = payStr;
        mInternetSpeed = InternetSpeed;
        mArchived = true;
        playInternal();
    }

    /**
     * Fails with 100000003 when HmcpManager did not initialise. Otherwise a running speed test
     * stops, the sequence number grows, managers are set up, control flags cleared and the network
     * type read before playRequest; a missing request manager is only recorded. The player error
     * listener is installed last.
     */
    private void playInternal() {
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (mListener != null) {
                mListener.onPlayerError("100000003", ResourceManager.getString(R.string.Error_000003));
            }
            return;
        }

        mHmcpManager = HmcpManager.getInstance();
        if (mHmcpManager.isSpeedTesting()) {
            LogUtils.e(TAG, "network speed is testing, to stop");
            mHmcpManager.stopSpeedTesting();
        }
        CountlyUtil.mSEQ++;

        LogUtils.i(TAG, "timeframe=====play======sdk current version =====master-5.1.102-c37a6099");
        initManager();
        resetGetContron();
        CountlyUtil.mExtraId = mExtraId;
        Constants.PLAY_PREPARE=false;
        LogUtils.e(TAG, "currentNetType = getCurrentNetType()");
        currentNetType = getCurrentNetType();
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===play Network unavailable====");
        }
        HmcpManager.getInstance().stopAdvertDownload();
        if (mRequestManager != null) {
            playRequest();
        } else {
            CountlyUtil.recordEvent("12233",
                JsonUtil.toJsonString(new ReportBaseFailed("100000003", "mRequestManager is null",0,"",0)));
            CountlyUtil.recordErrorEvent("playInternal() " + Log.getStackTraceString(new Throwable()));
        }
        setErrorListener();
    }

    /**
     * Everything the request manager needs travels in one bundle; streamType is fixed to RTMP, and
     * specialPlayRequest may add entries before the stream-change flag is set.
     */
    private void playRequest() {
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
        // The larger of the app's bit rate and the measured speed, so a speed of -1 never lowers
        // it.
        bundle.putInt("bitRate", Math.max(mBitRate,(int)mInternetSpeed));
        bundle.putInt("resolutionId", mSelfResolutionId);
        bundle.putBoolean("archived", mArchived);
        bundle.putString("protoData", mProtoData);
        bundle.putInt("noInputLimitTime", mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6", mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth", mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight", mViewResolutionHeight);
        bundle.putString("streamType", "RTMP");
        bundle.putString("archiveFromBid", mArchiveFromBid);
        bundle.putString("archiveFromUserId", mArchiveFromUserId);
        bundle.putInt("componentType", mComponentType);
        bundle.putString("action", mAction);
        bundle.putString("componentName", mComponentName);
        bundle.putFloatArray("cutOutHeightPercent", mCutOutsHeightPercent);
        bundle.putString("userDeviceInfo", mUserDeviceInfo);
        specialPlayRequest(bundle);
        if (isChangeStreamType) {
            bundle.putBoolean("is_change_stream_type", true);
        }
        // The resolution id comes from the static CountlyUtil.mResolutionID that
        // onGetCloudServiceSuccess updates, not from mSelfResolutionId.
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }



    /**
     * Clears the takeover flags before a normal play; controlInternal sets isGetContron again.
     */
    private void resetGetContron() {
        isGetContron = false;
        isExchangeControl = false;
    }

    /**
     * A player error resets the session state and refreshes the token after
     * Constants.REFRESH_STOKEN_DELAY seconds, stopping the stream; the renderer is re-initialised
     * only while the device reports a connected network. Error messages with text are left
     * unhandled.
     */
    public void setErrorListener() {
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.i(TAG, "=====play======onError=====");
                resetState();
                boolean isNetConnected = NetworkUtil.isNetworkConnected(getContext());
                refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", true, isNetConnected);

                return true;
            }

            @Override
            public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
                return false;
            }
        });
    }

    @Override
    public void rePlay() {
        LogUtils.e(TAG, "===rePlay ====");
        removeScene(1L);

        // 池化方案重启时，必须收到5才可以进行replay
        if (isWaitStreamUrlPre()) {
            String msg = "rePlay cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, msg);
            CountlyUtil.recordEvent("12200", msg);
            return;
        }

        if (mRequestManager!=null&&mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        if (getCurrentNetType()<0){
            callbackHmcpError(new ErrorInfo().put("errorCode", "100099011").put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_error)),6);
            return;
        }
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "===rePlay mAppName==null ==");
            return;
        }
        // The restart needs the socket manager. State goes to 0, all three sockets close, and a
        // control session requests the cloud service again (reconnecting the access socket if it
        // dropped) while a normal one repeats the request through getReCloudServiceRequestV2.
        if (mWebSocketManager != null) {
            LogUtils.e(TAG, "===rePlay mWebSocketManager====" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS) + ":" +
                mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE) + ":" +
                mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
            resetState();
            mPlayerState = 0;
            isNeedShowSwitchSuccess = false;
            disconnectSocketIo(true, true, true);
            if (mRequestManager != null) {
                if (isGetContron) {
                    mRequestManager.getCloudService(0, 1);
                    if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        mRequestManager.connect2Access(1, false);
                    }
                } else {
                    mRequestManager.getReCloudServiceRequestV2();
                }

            }
        }
    }


    /**
     * needClear becomes disconnectStream in the private overload: true stops the playing stream
     * before the refresh.
     */
    public void refreshStoken(int delayMillis, String desc) {
        refreshStoken(delayMillis, desc, true);
    }

    /**
     * The renderer is re-initialised whenever the stream is stopped on this path.
     */
    @Override
    public void refreshStoken(int delayMillis, String desc, boolean needClear) {
        refreshStoken(delayMillis, desc, needClear, true);
    }



	/**
	 * Each flag closes one socket: input (instance), screen (instance ws server, which also stops
	 * the sensors) and transfer. Nothing happens without a socket manager.
	 */
	public void disconnectSocketIo(boolean disconnectInput, boolean disconnectWs, boolean transferWs) {
		if (mWebSocketManager != null) {
			if (disconnectInput)
				mWebSocketManager.disconnect2Instance();
			if (disconnectWs) {
				mWebSocketManager.disconnect2InstanceWsServer();
				stopSensor();
			}
			if (transferWs)
				mWebSocketManager.disconnect2Transfer();
		}
	}

	@Override
	public void downloadOnlyReplay() {
		LogUtils.d(WebSocketConnection.TAG, "replay when download only complete");
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mTimeOutTask);
		cancelFirstFrameTimer();
		if (!isBackground && (mRequestManager == null || !mRequestManager.isStopPlay)) {
			if (mPlayerState != STATE_GAME_OVER && curConnectState != 5){
				setSupportLiving(-1);
				if (mRequestManager == null) {
                    String msg = "RequestManager is null, replay when download only complete";
                    LogUtils.e(TAG, msg);
                    CountlyUtil.recordErrorEvent(msg);
                    return;
                }
				mRequestManager.getCloudService(0, 1);
			} else
				LogUtils.e(TAG, "===game over no refresh ====");
		} else {
			LogUtils.d(TAG, "don`t replay, cause in background or is stop play");
		}
	}

	/**
	 * Cancels only the refresh and access-reconnect timers; the URL timeout and the operation-5
	 * wait are cancelled by cleanTimer.
	 */
	public void cancelRefreshStokenTask() {
		LogUtils.i(TAG, "===cancelRefreshStokenTask====");
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mReconnectAccess);
	}

	/**
	 * Cancels pending refresh and timeout timers and, when asked, stops the stream. It then either
	 * fails the session after Constants.REFRESH_STOKEN_MAX_TIMES attempts or schedules
	 * RefreshStokenTask after delayMilliSeconds. In the background or after playback was stopped
	 * it only cancels.
	 */
	private void refreshStoken(int delayMilliSeconds, String rootCause, boolean disconnectStream, boolean isNeedInitRender) {
		LogUtils.i(TAG, "===start refresh stoken====");
		cancelTimer(mRefreshStokenTask);
		cancelTimer(mTimeOutTask);
		cancelFirstFrameTimer();
		if (!isBackground && (mRequestManager == null || !mRequestManager.isStopPlay)) {
			if (isGameStart && disconnectStream) {
				stopPlay(isNeedInitRender, true);
			}

			if (mPlayerState != STATE_GAME_OVER && curConnectState != 5) {
				// The count is reset only by playPreparation when new stream URLs arrive. With a
				// maximum of 3, three refreshes without new URLs are allowed and the fourth call
				// reports error 23 with every recorded cause and releases.
				if (mRefreshStokenCount >= Constants.REFRESH_STOKEN_MAX_TIMES) {
                    String errorCode = "100099010";
                    if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                        errorCode = errorCode + "-" + mRequestManager.getCloudId();
                    }
                    org.json.JSONObject msg = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("rootCause", mResfreshStokenReasons).put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23);
                    release(msg.toString());
                    mPlayerState = 4;
                    return;
                }

                // Causes accumulate as "(count:cause)", e.g. "(0:MediaPlayer onError)(1:Transfer
                // Socket connect lost)"; onFirstFrameArrival empties the text.
                mResfreshStokenReasons = mResfreshStokenReasons + "(" + mRefreshStokenCount + ":" + rootCause + ")";
                mRefreshStokenCount++;

				setSupportLiving(-1);

				// The delay is passed as both duration and tick interval; the refresh itself runs
				// in RefreshStokenTask.onFinish.
				startTimer(delayMilliSeconds, delayMilliSeconds, REFRESH_STOKEN_TASK, rootCause);
			} else {
                LogUtils.e(TAG, "===game over no refresh ====");
                cleanTimer();
            }
		}
	}

	/**
	 * Reconnects the access socket with service type 1 once the cloud service was granted and 0
	 * before. A paused session keeps curConnectState 5; otherwise it goes back to 0.
	 */
	private void beginReconnect() {
		if (mPlayerState == STATE_GAME_OVER) {
			LogUtils.e(TAG, "===game over no ReconnectAccess ====");
		} else {
			LogUtils.e(TAG, "===ReconnectAccess  run====");
			if (curConnectState != 5)
				curConnectState = 0;
			int serviceType = isGetCloudServiceSuccess ? 1 : 0;
			mWsReconnectCount++;
			if (mRequestManager != null)
			{
				mRequestManager.connect2Access(serviceType, true);
			}
		}
	}

	/**
	 * Waits 2 seconds before reconnecting, unless DnsManager reports IPv4 tried first and IPv6
	 * unused; then the flag is cleared and the reconnect happens at once, so only the first such
	 * failure skips the delay.
	 */
	public void reconnectAccess(String rootCause) {
		LogUtils.e(TAG, "===reconnectAccess ====");
		long delayConnectTime = 2000L;
		if (DnsManager.mIsIpv4FirstUse && !DnsManager.mIsUsedIpv6) {
			LogUtils.e(TAG, "===reconnectAccess immediately====");
			DnsManager.mIsIpv4FirstUse = false;
			CountlyUtil.recordErrorEventRaw("access ipv6 fail,IVP4 first reconnect,no delay");
			beginReconnect();
			return;
		} else {
			LogUtils.e(TAG, "===reconnectAccess after2s====");
		}
		startTimer(delayConnectTime, delayConnectTime, RECONNECT_ACCESS, rootCause);

	}

	@Override
	public void onSwitchResolution(String resolutionId) {
		recordLifeCycleEvent("onSwitchResolution_resId");
		if ((curCloudServiceState != 3) && (curConnectState != 3)) {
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

	/**
	 * Reuses setResolutionList without a new list, so only the selection and the status callback
	 * change.
	 */
	public void switchResolutionId(String resolutionId, boolean isReport) {

		setResolutionList(null, resolutionId, isReport);
	}

	/**
	 * A null or empty list keeps the current mResolutionList. mSetResolution becomes the entry
	 * getResolution picks for defaultId, and status 20 reports e.g.
	 * {"switchResolution":true,"defaultChoiceId":"3","resolutionList":false}.
	 */
	public void setResolutionList(List<ResolutionInfo> resolutionList, String defaultId, boolean isReport) {
		if (resolutionList != null && resolutionList.size() > 0) {
			mResolutionList = resolutionList;
		}
		mSetResolution = getResolution(mResolutionList, null, defaultId);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("switchResolution", isReport);

			jsonObject.put("defaultChoiceId", defaultId);

			if (resolutionList != null) {
				jsonObject.put("resolutionList", true);

			} else {
				jsonObject.put("resolutionList", false);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String message = jsonObject.toString();
		UiMessageSend(StatusCallbackUtil.getCallbackData(20, message));
	}

	@Override
	public void getSwitchStreamTypeResult() {
	}

	@Override
	public void refreshTransferToken() {
		if (isBackground)
		    return;
		if (!isNetworkOk){
			LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",refreshTransferToken(), not refresh stoken");
			return;
		}
		if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
			resetState();
			disconnectSocketIo(false, false, true);
			refreshStoken(0, "Transfer Socket connect lost");
			LogUtils.d(TAG, "refresh token");
		}
	}

	@Override
	public TransferHelper getTransferDelegate() {
		if (mTransferHelper == null) {
			if (mRequestManager != null && mRequestManager.getTransferOpen()) {
				mTransferHelper = new TransferHelper(mAppContext);
				mTransferHelper.setVideoView(this);
			}
		}
		return mTransferHelper;
	}

	@Override
	public void handlePermissionResult(String permission, boolean granted) {
	}


	private void setTransferBack(boolean isBack) {
		if (mTransferHelper != null) {
			mTransferHelper.setBackground(isBack);
		}
	}

	@Override
	public void onExitGame() {
		recordLifeCycleEvent("onExitGame");
		if (mListener != null) {
			com.privilin.hmcp.beans.Message msg = new com.privilin.hmcp.beans.Message();
			msg.type = 4;
			MessagePayload messagePayload = new MessagePayload();
			messagePayload.code = 100;
			messagePayload.uid = mUid;
			messagePayload.description = "Exit Privilin cloud";
			msg.payload = messagePayload.toString();

			mListener.onMessage(msg);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (mOrientation == ScreenOrientation.PORTRAIT
				&& !TextUtils.isEmpty(screenResolution)) {
			LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);
			int measuredHeight = getMeasuredHeight();
			int measuredWidth = getMeasuredWidth();
			int afterMeasureWidth = 0;
			if (streamWidth == 0 || streamHeight == 0) {
				afterMeasureWidth = measuredHeight * measuredHeight / measuredWidth;
				afterMeasureWidth = Math.min(afterMeasureWidth, measuredWidth);
			} else {
				afterMeasureWidth = streamHeight * measuredHeight / streamWidth;
				afterMeasureWidth = Math.min(afterMeasureWidth, measuredWidth);
			}
			setMeasuredDimension(afterMeasureWidth, measuredHeight);
		}
	}

	/**
	 * Full teardown used by onDestroy: clears mAppName so a new play is accepted, stops access
	 * reconnects, speed tests, downloads, the player, recording and the transfer socket, drops
	 * every manager through quitManager, answers a pending input-method switch with code 1003 and
	 * clears queued handler work.
	 */
	private void stop() {
		LogUtils.i(TAG, "timeframe====stop======");
		mAppName = null;
		CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
		recordStopGameError("", 1);
		if (null != mRequestManager) {
			mRequestManager.setAllowConnect2Access(false);
		}
		if (null != mFileDownloadUtil) {
			mFileDownloadUtil.stopSpeedTest();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status", "stop");
				jsonObject.put("stopByApp", "0");
				jsonObject.put("msg", "internal stop called");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CountlyUtil.recordEvent("13704", jsonObject.toString());
		}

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
		if (isSwitchIMETiming()) {
			cancelSwitchIMEAckTimer();
			IMESwitchCallbackResult result = new IMESwitchCallbackResult();
			result.result = 0;
			result.code = "1003";
			result.message = "stop cloud game";
			result.reportMessage = "stop cloud game";
			switchIMECallback(result);
		}
		if (null != mGetCloudImeTransaction) {
			mGetCloudImeTransaction.cancelGetCloudImeTypeTask("stop cloud game");
		}
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mCloudFileManager != null) {
			mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
		}
	}

	/**
	 * Records how the game stopped: stopByApp 1 for stops the app asked for and 0 for failures,
	 * errorRootCause as errorCode and the cloud status code when known.
	 */
	private void recordStopGameError(String errorRootCause, int stopByApp) {
		JSONObject data = new JSONObject();
		try {
			data.put("eventDataVer", "1.0");
			data.put("version", "1.0");
			if (cloudPlayInfo != null) {
				data.put("statusCode", cloudPlayInfo.reportStatusCode);
			}
			data.put("stopByApp", stopByApp);
			data.put("errorCode", errorRootCause);
			LogUtils.i(TAG, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CountlyUtil.recordEvent("13053", data.toString());
	}

	/**
	 * A negative fps, byte or frame period skips the native call; all zero, as stopStastics sends,
	 * turns the statistics off.
	 */
	public void startStastics(int fpsSeconds, int bytesSecond, int frameCount, int decodeTimeSeconds) {
		if (fpsSeconds < 0 || bytesSecond < 0 || frameCount < 0) {
			return;
		}
		IjkMediaPlayer.native_startStastics(fpsSeconds, bytesSecond, frameCount, decodeTimeSeconds);
	}

	public void stopStastics() {
		mFPSPeriod = 0;
		mBandWidthPeriod = 0;
		mBandWidthPeak = 0;
		mDecodeTimePeriod = 0;
		IjkMediaPlayer.native_startStastics(0, 0, 0, 0);
	}

	/**
	 * Stops the cloud service and the message retries and drops the managers; initManager or
	 * requestPrepare build new ones on the next play.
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

		disconnectWebSocket();
	}

	@Override
	public boolean sendMessage(final String message, MessageType messageType,
                               final OnSendMessageListener listener) {
		LogUtils.i(TAG, "====sendMessage=====");
		if (mMessageManager != null && null != mWebSocketManager && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
			String cloudId = "";
			if (mRequestManager != null) {
				cloudId = mRequestManager.getCloudId();
			}
			mMessageManager.sendMessage(message, cloudId, mUid, messageType, listener);
			return true;
		} else {
			CountlyUtil.recordErrorEvent("sendMessage() mMessageManager == null; " + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
			return false;
		}
	}

	@Override
	public boolean sendWsMessage(String message, WsMessageType wsMessageType, final OnSendWsMessageListener listener) {
		if (null != mWebSocketManager && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)
				&& mRequestManager != null && mWsMessageManager != null) {
			String cloudId = mRequestManager.getCloudId();
			String accessKeyId = mRequestManager.getAccessKeyId();
			BaseWsMessage baseWsMessage = obtainWsMessage(wsMessageType, cloudId, accessKeyId, message);
			mWsMessageManager.sendWsMessage(baseWsMessage, wsMessageType, listener);
			return true;
		} else {
			CountlyUtil.recordErrorEvent("sendWsMessage() mWsMessageManager == null or wsServer is not connect" + currentStatusInfo() + Log.getStackTraceString(new Throwable()));
			if (null != listener) {
				listener.sendWsMessageFail(getMessage("wsServer is not connect, please retry"));
			}
			return false;
		}
	}

	@Override
	public long getLastUserOperationTimestamp() {
		LogUtils.i(TAG, "====getLastUserOperationTimestamp=====");
		if (mWebSocketManager != null)
			return mWebSocketManager.getLastUserOperationTimestamp();
		else
			return 0;
	}

	@Override
	public int resetInputTimer(boolean enable) {
		LogUtils.i(TAG, "====resetInputTimer=====" + enable);
		if (mWebSocketManager != null) {
			mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,
					"resetInputTimer", enable);
			return 1;
		}
		return 0;
	}

	@Override
	public int resetInputTimer() {
		LogUtils.i(TAG, "====resetInputTimer=====");
		if (mWebSocketManager != null) {
			mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,
					"resetInputTimer", true);
			return 1;
		}
		return 0;
	}

	@Override
	public void backToGame() {
		LogUtils.i(TAG, "====backToGame=====");
		bringForeground(mAppName);
	}

	@Override
	public void startLiving(String livingId, String livingUrl,
                            final OnLivingListener listener) {
		if (isBackground)
			return;
		mOnLivingListener = listener;
		requestPrepare();
		String cloudId = HmcpManager.getInstance().getCloudId();
		mRequestManager.requestStartLiving(cloudId, livingId, livingUrl, listener);
	}

	@Override
	public void stopLiving(String livingId, final OnLivingListener listener) {
		if (isBackground)
			return;
		mOnLivingListener = listener;
		requestPrepare();
		String cloudId = HmcpManager.getInstance().getCloudId();
		mRequestManager.requestStopLiving(cloudId, livingId, listener);
	}

	@Override
	public void getPinCode(final OnContronListener listener) {
		if (isBackground)
		    return;
		mOnContronListener = listener;
		requestPrepare();
		String cloudId = HmcpManager.getInstance().getCloudId();
		mRequestManager.requestPinCode(cloudId, listener);
	}

	@Override
	public void controlInternal(final Control controlPara, final OnContronListener listener) {
	    if (isBackground)
	        return;
		if (!HmcpManager.getInstance().INIT_SUCCESS) {
			if (listener != null) {
				listener.contronResult(false, ResourceManager.getString(R.string.Error_000003));
			}
			return;
		}
		if (controlPara == null) {
			String errorInfo = "Control parameters is null";
			if (listener != null) {
				listener.contronResult(false, errorInfo);
			}
			CountlyUtil.recordErrorEvent(errorInfo);
			return;
		}
		resetState();
		isGetContron = true;
		mOnContronListener = listener;
		requestPrepare();
		setErrorListener();
		mRequestManager.setUserInfo(mUserInfo);
		HmcpRequestManager.clientISP = controlPara.clientISP;
		HmcpRequestManager.clientProvince = controlPara.clientProvince;
		HmcpRequestManager.clientCity = controlPara.clientCity;
		String ip = "";
		boolean isAllowIpv6 = false;
		if (!TextUtils.isEmpty(ip) && controlPara.isIPV6) {
			isAllowIpv6 = true;
		}
		mRequestManager.requestContron(controlPara.cid, controlPara.pinCode, controlPara.accessKeyID, isAllowIpv6, listener, new OnGetContronResultListener() {

            @Override
            public void getContronResult(ContronResult result) {
                if (result != null) {
                    mAppName = result.pkgName;
                }
            }
        });
	}

	@Override
	public ELivingCapabilityStatus getLivingCapabilityStatus() {
		return mLivingCapabilityStatus;
	}
  //cloud service is success

    private void requestPrepare() {
        // Like initManager, but the file manager observer is only added when the socket manager is
        // created here, and cloudPlayInfo is not attached to the request manager.
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
            mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager);
        }

        if (mRequestManager == null) {
            mRequestManager = HmcpRequest.getInstance(getContext());
            mRequestManager.setHmcpSaasRequestListener(this);
            mRequestManager.setWebSocketManager(mWebSocketManager);
        }
        mRequestManager.initConfigInfo(); //初始化请求参数
        mRequestManager.setHmcpPlayerListener(mListener);

        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        mMessageManager.setHmcpPlayerListener(mListener);

        if (mWsMessageManager == null) {
            mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
        }
        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager(mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }
    }

    /**
     * The command names the package to bring back to the front on the cloud side; without a socket
     * manager only an error is recorded.
     */
    private void bringForeground(String mPackageName) {
        LogUtils.i(TAG, "====bringForeground=====");
        if (mWebSocketManager != null) {
            String backCmd = "udcmd:\"call=startapp&pkgname=" + mPackageName + "\"";
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, backCmd);
        } else {
            CountlyUtil.recordErrorEvent("bringForeground() mWebSocketManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }
    
    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "=OperationStream==HmcpRtcVideoView onFirstFrameArrival");
        onInnerFirstFrameArrival();

        mHmcpHandler.sendEmptyMessage(MSG_HIDE_SCREEN_SHOT);

        if (cloudPlayInfo != null) {
            cloudPlayInfo.disable();
            cloudPlayInfo.reset();
        }

        cleanTimer();

        mPlayerState = 3;

        // In a pooled pre-start (apk type 1) the video is still hidden; the flag lets operation 5
        // report the first frame when it reveals the stream.
        if (currentApkType == 1) {
            isFirstFrameArrived = true;
        }

        mResfreshStokenReasons = "";
        startStastics(mFPSPeriod, mBandWidthPeriod, mBandWidthPeak, mDecodeTimePeriod); //开始统计帧率、流量

        mWebSocketManager.sendPing2();

        sendScreenBrightness();

        mHmcpHandler.sendEmptyMessage(FIRST_FRAME_ARRIVAL);
        super.onFirstFrameArrival();
    }

    @Override
    public void notifyRtmpFrameDelayInfo(FrameDelayInfo frameDelayInfo) {
        if (mRequestManager != null && frameDelayInfo != null && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0) {
            VideoDelayInfo info = new RtmpVideoDelayInfo(frameDelayInfo);

            // compute per second fps of PeriodFps fps
            if (mFPSPeriod > 0) {
                info.setVideoFps(mPlayerFPS / mFPSPeriod);
            }

            // compute per second bandwidth of every bandWidthPeriod
            if (mBandWidthPeriod > 0) {
                info.setBitRate(mPlayerBitRate / mBandWidthPeriod);
            }

            ((RtmpVideoDelayInfo)info).setDecodeType(decodeType);

            try {
                if (videoViewDelayReportManager != null) {
                    videoViewDelayReportManager.sendDelayInfo(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start to play
     */
    private void start2Play() {
        // Starts the player on mVideoUrl and mAudioUrl, then opens the input, screen and transfer
        // sockets in that order. mListener must be set, since onSuccess is called without a check;
        // isGameStart becomes true here.
        LogUtils.i(TAG, "==== start2Play =====");
        if(mWebSocketManager != null){
            startPlay(mVideoUrl, mAudioUrl);   //for rtmp play

            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();  // reset only first get cloudservice
            }

            // notify start game success;
            mListener.onSuccess();
            isGameStart = true;

            // 连接input服务
            connect2Instance(mVInputUrl);

            // WS Server
            connectWsServer(screenUrl); // 连接ws server

            connectTransferServer();

        }else{
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }


    /**
     * 连接input服务
     * @param inputUrl
     */
    private void connect2Instance(String inputUrl) {
        // Opens the input socket unless it is already connected. A drop either reconnects to the
        // current mVInputUrl after 30 ms or refreshes the token when isNeedRefreshStoken(0) asks
        // for it; in the background or without a network nothing is retried.
        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            LogUtils.i(TAG, "====start2Play====already connect start play==");
        } else {
            LogUtils.i(TAG, "====start2Play====start connect instance==");

            ReportInput reportInput = new ReportInput(URLEncoder.encode(inputUrl));
            CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(reportInput));

            // Kept for the connect latency event and the net data report of both outcomes.
            final long time = System.currentTimeMillis();

            if (mRequestManager != null) {
                mRequestManager.setStartNetData("input", inputUrl, time);
            }

            LogUtils.e(TAG, "start connect2Instance, retryTimes=" + mInstanceReconnectCount + ", inputUrl=" + inputUrl);

            mWebSocketManager.connect2Instance(inputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {

                @Override
                public void onFirstDiffClockSuccess(long clockDiff) {
                    // Latency reports start once the first clock offset to the server is measured.
                    startReportClockDiffLatency();
                }

                @Override
                public void onClockDiffChange(long clockDiff, int type) {
                }

                @Override
                public void onConnect(boolean reconnected) {
                    LogUtils.i(TAG, "====start2Play====onConnect==Success");
                    mHmIMEManager.hideInput();

                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input", "success", "", time);
                    }

                    // onInstanceConnected announces an attached joystick right away.
                    BaseRtmpVideoView.this.onInstanceConnected();

                    CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));

                    // A successful connect ends the maintenance mode set by operation 16.
                    SASS_SERVER_MAINTENANCE = false;
                }

                @Override
                public void onDisconnect(int statusCode, String reason, boolean showPrompt) {
                    LogUtils.i(TAG, "====start2Play===onDisconnect===");

                    if (isBackground) {
                        return;
                    }

                    String disconnectReason = StringUtils.replaceSpecialStr(reason);
                    if (mRequestManager != null) {
                        mRequestManager.setResultNetData("input", "fail", statusCode + ":" + disconnectReason, time);
                    }
                    final boolean needRefreshStoken = isNeedRefreshStoken(0);

                    String reconnectInfo = "";
                    if (mInstanceReconnectCount > 0) {
                        reconnectInfo = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount);
                    }

                    ReportBaseError mReportBaseError = new ReportBaseError(statusCode + "", disconnectReason + "," + reconnectInfo);
                    CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(mReportBaseError));

                    CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(mReportBaseError));

                    if (!isNetworkOk) {
                        LogUtils.d(TAG, "isNetworkOk=" + isNetworkOk + ",onDisconnect(), not refresh stoken");
                    } else {
                        if (!SASS_SERVER_MAINTENANCE && mPlayerState != STATE_GAME_OVER) {
                            // Refresh path: only the input socket is closed, and needClear false
                            // keeps the stream running.
                            if (needRefreshStoken) {

                                LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
                                resetState();

                                CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");

                                disconnectSocketIo(true, false, false);
                                refreshStoken(0, "InstanceSocket connect lost", false);

                            } else {
                                disconnectSocketIo(true, false, false);

                                // Counted before the retry starts; playPreparation resets it when
                                // new URLs arrive.
                                mInstanceReconnectCount++;
                                // reconnect current server after a short delay
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect2Instance(mVInputUrl);
                                    }
                                }, 30L);
                            }
                        }
                    }

                }

                @Override
                public void onHeartBeatSuccess() {
                }

                @Override
                public void onTextMessage(String text) {
                    // the view's own handling hands the message to the listener
                    BaseRtmpVideoView.this.onInputMessage(text);
                }

                @Override
                public void onMessage(byte[] data, boolean isBinary) {}

            });
        }
    }

    /**
     * 连接ws server
     * @param screenUrl
     */
    private void connectWsServer(String screenUrl) {
        // Opens the screen socket with the shared handler above. An existing connection is kept,
        // and an empty URL is only recorded.
        LogUtils.i(TAG, "==== start2Play > connectWsServer==== " + screenUrl);

        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(mAppContext);
        }

        if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.i(TAG, "==== start2Play ==== already connect start play== !");
        } else {
            if (TextUtils.isEmpty(screenUrl)) {
                CountlyUtil.recordEvent("12400");
            } else {
                ReportScreenUrl mReportScreenInfo = new ReportScreenUrl(URLEncoder.encode(screenUrl));
                CountlyUtil.recordEvent("12401", JsonUtil.toJsonString(mReportScreenInfo));

                LogUtils.e(TAG, "start connect2InstanceWsServer, retryTimes=" + mInstanceWsReconnectCount
                        + ", screenUrl=" + screenUrl);

                mWebSocketManager.connect2InstanceWsServer(screenUrl, simpleInstanceWsServerConnectionHandler);
            }
        }
    }

    /**
     * 连接Transfer Server
     */
    private void connectTransferServer() {
        // The transfer socket uses the screen URL and the helper from getTransferDelegate; an
        // empty screen URL skips it.
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (mWebSocketManager != null && !TextUtils.isEmpty(screenUrl)) {
            if (mTransferHelper == null) {
                getTransferDelegate();
            }
            mWebSocketManager.connect2Transfer(screenUrl, mTransferHelper);
        }
    }

    /**
     *  show retry prompt before cloud service request end
     * @param errorCode
     * @param errorMessage
     */
    @Override
    public void showRetryPrompt(String saasErrorCode, String errorCode,  String errorMessage) {
        // Ends the session after a failure that is not retried: state 4, speed test, timers,
        // player and sockets stop, the cloud service is released, and callback 29 reports
        // errorCode with errorMessage or, when that is empty, the meta prompt prompt_hmcp_error.
        LogUtils.i(TAG, "====showRetryPrompt===mOrientation = " + mOrientation);

        mPlayerState = 4;

        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
        }

        CountlyUtil.recordEvent("12053", "2" + " ; " + currentStatusInfo());

        cancelRefreshStokenTask();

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

        if (TextUtils.isEmpty(errorMessage)) {
            promptMsg = getMetaInfoByKey("prompt_hmcp_error");
        } else {
            promptMsg = errorMessage;
        }

        callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 29);
        recordStopGameError(errorCode, 0);
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_request_err));
    }

    @Override
    public void handleMessage(String messageJson) {
        if (TextUtils.isEmpty(messageJson)) {
            ReportBaseError errMessage = new ReportBaseError("-1000", "empty");
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(errMessage));
            return;
        }
        try {
            com.privilin.hmcp.beans.Message message = JSON.parseObject(messageJson, com.privilin.hmcp.beans.Message.class);
            LogUtils.e(TAG, "handleMessage: " + messageJson);

            int type = message.type;
            String payload = "";
            if (type != 2) {
                ReportSaasWSMessage recordType = new ReportSaasWSMessage("1", "", StringUtils.encodeToBase64String(message.payload));
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(recordType));
                //非通知类型的socket，交给应用层处理
                forwardMessageToApplication(message);
                return;
            }
            payload = message.payload;
            com.alibaba.fastjson.JSONObject payloadObject = JSON.parseObject(payload);
            // A notification without an operation is dropped without a record.
            if (!payloadObject.containsKey("operation")) {
                return;
            }
            Integer operation = payloadObject.getInteger("operation");
            String errorCode = payloadObject.getString("errorCode");
            String serviceMessage = payloadObject.getString("msg");
            String errorMsg = payloadObject.getString("errorMsg");
            LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);
            CommonPayload commonPayload;
            PlayStreamPayload playStreamPayload;
            PlayStreamPayloadData playStreamPayloadData;
            List<CommonPayloadDataQueues> queuesList;
            // Every operation message is recorded with its payload in Base64.
            ReportSaasWSMessage recordOperByType = new ReportSaasWSMessage("" + message.type, "" + operation, StringUtils.encodeToBase64String(message.payload));
            CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(recordOperByType));

            switch (operation) {
                // Game crash and game restart only produce a scene change.
                case 18:
                    LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                    sendSceneGameRestart();
                    break;
                case 19:
                    LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                    sendSceneGameRestart();
                    break;
                // Play-time limit: callback 15 always goes out. When the server ends the game the
                // session is released with status 15 and handling stops; otherwise only a timeout
                // scene is sent.
                case 4:
                    playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    playStreamPayloadData = playStreamPayload.data;
                    if (playStreamPayloadData != null) {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        object.put("finishByServer", playStreamPayloadData.finishByServer);
                        object.put("finishTip", playStreamPayloadData.finishTip);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(15, object.toString()));

                        if (playStreamPayloadData.finishByServer) {
                            mPlayerState = STATE_GAME_OVER;
                            object.put("status", 15);
                            object.put("errorCode", errorCode);
                            release((object.toString()));
                            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_time_limit));
                            return;
                        } else {
                            sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime) / 1000);
                        }
                    }
                    break;
                // Instance error: ends the session through showRetryPrompt.
                case 3:
                    LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                // Releases the session with callback 11 and the no_operation scene, and clears the
                // service flag.
                case 2:
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg), 11);
                    release(object.toString());
                    resetState();
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_no_operation));
                    break;
                // Same game opened elsewhere: final, with callback 27 and a release.
                case 21:
                    mPlayerState = STATE_GAME_OVER;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                    // Like the neighbouring cases, the error callback builds the object that is
                    // passed to release.
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 27);
                    release(object.toString());
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_multi_inst));
                    break;
                // Forced offline: final, with callback 24 and a release.
                case 22:
                    mPlayerState = STATE_GAME_OVER;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 24);
                    release((object.toString()));
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_token_expire));
                    break;
                // The stream stops and waits for new URLs; service state 2 lets the next
                // playPreparation start playing at once.
                case 8:
                    curCloudServiceState = 2;
                    CloudStateSend(curCloudServiceState);
                    cancelRefreshStokenTask();
                    stopPlay();
                    break;
                case 32:
                    LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                // Operation 5 delivers the stream URLs and marks them received, which makes a
                // later operation 62 be ignored.
                case 5:
                    LogUtils.d(TAG, "=OperationStream==receive op5");
                    isOperationStreamUrlReceived = true;
                    // op5 shares the stream handling below with op55
                case 55:
                    // When the download proxy reports hang-up data in DOWNLOAD_ONLY mode, the
                    // connect state returns to 0 so the URLs below are prepared even if the
                    // session was paused.
                    DownloadMode downloadMode = null;
                    if (null != mDownloadTaskProxy) {
                        boolean isHangUpData = mDownloadTaskProxy.checkHangUpData();
                        downloadMode = mDownloadTaskProxy.getMode();
                        if (isHangUpData && downloadMode != null && downloadMode == DownloadMode.DOWNLOAD_ONLY) {
                            curConnectState = 0;
                        }
                    }
                    mPlayerState = 0;

                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    cleanTimer();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);

                    playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    if (null != playStreamPayload && playStreamPayload.data != null) {
                        String args = "receive op5, reconnectStream = " + playStreamPayload.data.reconnectStream;
                        CountlyUtil.recordEvent("12242", args);
                        // reconnectStream asks for a clean restart: player, sockets and timers are
                        // torn down before the new URLs are prepared.
                        if (playStreamPayload.data.reconnectStream) {
                            LogUtils.d(TAG, "reconnectStream call rePreparation() =OperationStream");
                            rePreparation();
                        }
                        // Operation 55 answers a control takeover: code 0 succeeds, any other code
                        // reports the pin code error text to the control listener.
                        if (operation == 55) {
                            boolean isSuccess = (payloadObject.getInteger("code") == 0);
                            if (isSuccess) {
                                CountlyUtil.recordEvent("13313");
                                getContronResult(isSuccess, serviceMessage);
                            } else {
                                CountlyUtil.recordEvent("13314", errorCode);
                                getContronResult(isSuccess, getString(R.string.pin_code_error));
                            }
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);

                            if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                currenteResolutionID = playStreamPayload.data.resolutionInfo.id;
                                // 刷新分辨率
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                            }
                        }

                        // A pooled start that ran hidden is revealed: video on, sound on unless
                        // muted, apk type 2, and the first frame reported now if it already
                        // arrived.
                        if (currentApkType == 1) {
                            LogUtils.d(TAG, "=OperationStream==turn on Video and Sound");
                            if (!isAudioMute) {
                                turnOnSound();
                            }
                            turnOnVideo();
                            CountlyUtil.recordEvent("13063", "receive op5, turn on video");
                            currentApkType = 2;
                            if (isFirstFrameArrived) {
                                LogUtils.d(TAG, "=OperationStream==isFirstFrameArrived is true, firstFrameArrival");
                                CountlyUtil.recordEvent("12045");
                                SendSceneState.firstFrameArrival(getContext(), mListener);
                                UiMessageSend(StatusCallbackUtil.getCallbackData(Constants.STATUS_FIRST_FRAME_ARRIVAL, ""));
                            }
                        }
                        LogUtils.e(TAG, "OperationStream--OPERATION_STREAM_URL---5===" + curConnectState + "  " + currentApkType);
                        if (null != playStreamPayload.data) {
                            // Only an idle connect state (0) prepares the new stream; a paused
                            // session (5) keeps the URLs unused.
                            if (curConnectState == 0)
                                playPreparation(2, playStreamPayload.data);
                        }
                        // Callback 14 reports the network and apk type.
                        UiMessageSend(StatusCallbackUtil.getCallbackData(14, object.toString()));
                    }
                    break;
                // Network diagnosis on request: ping the given host and trace the route to the
                // video URL; ignored before a video URL exists.
                case 45:
                    if (TextUtils.isEmpty(mVideoUrl))
                        return;
                    PlayStreamPayload traceRoutePayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData traceRoutePayloadData = traceRoutePayload.data;
                    int traceTime = 0;
                    String domainTrace = "";
                    int pingTime = 0;
                    int size = 0;
                    if (traceRoutePayloadData != null) {
                        traceTime = traceRoutePayloadData.traceTimes;
                        domainTrace = traceRoutePayloadData.host;
                        pingTime = traceRoutePayloadData.pingTimes;
                        size = traceRoutePayloadData.pingSize;
                    }
                    HmcpManager.getInstance().doNetPing(domainTrace, pingTime, size, null);
                    HmcpManager.getInstance().doTraceRoute(mAppContext, mVideoUrl, traceTime, null);
                    break;
                // Waiting for an instance: scene 1 is what restartGame and onRestart query to
                // decide on a replay; callback 16 shows the message.
                case 9:
                    addScene(1L);
                    mPlayerState = 4;
                    UiMessageSend(StatusCallbackUtil.getCallbackData(16, promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"))));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                // Timed wait with queue data: state -3, scene 1 and callback 13 with time, index,
                // totals and the queue list as JSON text, or an empty list when absent.
                case 1:
                    SendSceneState.startWait(getContext(), mListener);
                    commonPayload = JSON.parseObject(payload, CommonPayload.class);
                    if (commonPayload != null && commonPayload.data != null) {
                        String waitStr = getIntervalTimePrompt(commonPayload, errorMsg);
                        mPlayerState = -3;
                        addScene(1L);
                        cleanTimer();
                        object = new JSONObject();
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("message", waitStr);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        object.put("timeStr", commonPayload.data.timeStr);
                        List<CommonPayloadDataQueues> queues = commonPayload.data.queues;
                        if (queues != null) {
                            object.putOpt("queues", JSON.toJSONString(queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(13, object.toString()));
                    }
                    break;
                // Queue position update: callback 7, and state -2 only when the payload has data,
                // otherwise it stays 0.
                case 6:
                    SendSceneState.needWait(getContext(), mListener);
                    removeScene(1L);

                    mPlayerState = 0;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    String queueWait = "";
                    commonPayload = JSON.parseObject(payload, CommonPayload.class);
                    if (commonPayload != null && commonPayload.data != null) {
                        queueWait = getQueuePrompt(commonPayload);
                        object = new JSONObject();
                        object.put("message", queueWait);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        object.put("waitTotalNum", commonPayload.data.waitTotalNum);
                        queuesList = commonPayload.data.queues;
                        if (queuesList != null) {
                            object.putOpt("queues", JSON.toJSONString(queuesList));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(7, object.toString()));
                        mPlayerState = -2;
                    }
                    break;
                // Queue too long: this attempt ends with callback 10 and every socket closed.
                case 7:
                    removeScene(1L);

                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    commonPayload = JSON.parseObject(payload, CommonPayload.class);
                    queueWait = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                    object = new JSONObject();
                    object.put("message", queueWait);
                    if (null != commonPayload.data && null != (queuesList = commonPayload.data.queues)) {
                        object.putOpt("queues", JSON.toJSONString(queuesList));
                    } else {
                        object.putOpt("queues", new ArrayList<>());
                    }
                    UiMessageSend(StatusCallbackUtil.getCallbackData(10, object.toString()));
                    disconnectWebSocket();
                    break;
                // Instance starting: waiting scene and cleared current resolution.
                case 10:
                    LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---" + operation);
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                // Same as operation 10, plus state 0 and callback 8.
                case 11:
                    mPlayerState = 0;

                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 12:
                    LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                    break;
                case 13:
                    LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                    break;
                // Service about to stop: while playing only a warning with the end time (callback
                // 17); otherwise the prompt is shown and state goes to 4.
                case 14:
                    PauseServicePayload pauseServicePayload = JSON.parseObject(payload, PauseServicePayload.class);
                    String endTime = "";
                    if (pauseServicePayload != null && pauseServicePayload.data != null)
                        endTime = pauseServicePayload.data.timeStr;

                    object = new JSONObject();
                    if (mPlayerState == 3) {
                        String readyToStopPrompt = getMetaInfoByKey("toast_saas_ready_to_stop", endTime);
                        object.put("errorMessage", readyToStopPrompt);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(17, object.toString()));
                    } else {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(17, object.toString()));
                        mPlayerState = 4;
                    }
                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    break;
                // Advance maintenance notice: callback 18, and state 4 unless already playing.
                case 15://提前通知机器需要维护
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                    object = new JSONObject();
                    object.put("errorMessage", promptMsg);
                    UiMessageSend(StatusCallbackUtil.getCallbackData(18, object.toString()));
                    if (mPlayerState != 3) {
                        mPlayerState = 4;
                        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    }
                    break;
                // Maintenance started: with payload data, callback 19 and the stream stops;
                // SASS_SERVER_MAINTENANCE blocks reconnects until the input socket connects again.
                case 16://正式进入维护 （已经停服）
                    SASS_SERVER_MAINTENANCE = true;
                    StopServicePayload stopServicePayload = JSON.parseObject(payload, StopServicePayload.class);
                    if (stopServicePayload != null && stopServicePayload.data != null) {
                        promptMsg = StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"), stopServicePayload.data.endTimeText);
                        promptMsg = chooseMsg(errorMsg, promptMsg);
                        mPlayerState = 4;
                        UiMessageSend(StatusCallbackUtil.getCallbackData(19, promptMsg));
                        stopPlay();
                    }

                    sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_start));
                    break;
                // Early stream of a pooled restart. Ignored once operation 5 has come; otherwise
                // the stream is prepared hidden (apk type 1), and WaitOperationFive requests the
                // service again if operation 5 does not follow within
                // Constants.FIRST_FRAME_TIMEOUT.
                case 62:
                    LogUtils.d(TAG, "=OperationStream==receive op4.5");
                    CountlyUtil.recordEvent("12241", "receive op4.5");
                    if (isOperationStreamUrlReceived) {
                        String notice = "already receive op5, this op4.5 is untreated";
                        LogUtils.d(TAG, notice);
                        CountlyUtil.recordEvent("12054", notice);
                        return;
                    }
                    isOperationStreamUrlPreReceived = true;
                    PlayStreamPayload exchangeControlPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    if (exchangeControlPayload != null && exchangeControlPayload.data != null) {
                        rePreparation();
                        playPreparation(1, exchangeControlPayload.data);
                    }
                    long timerDelay = Constants.FIRST_FRAME_TIMEOUT;
                    startTimer(timerDelay, timerDelay, WAIT_OPERATION_FIVE, "wait operation five");
                    break;
                // Countdown before the game starts, passed on as callback 30.
                case 35:
                    PlayStreamPayload startGamePayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData startGameDatal = startGamePayload.data;
                    if (startGameDatal != null) {
                        object = new JSONObject();
                        object.put("ahead", startGameDatal.ahead);
                        object.put("countDown", startGameDatal.countDown);
                        object.put("formatter", startGameDatal.formatter);
                        object.put("type", startGameDatal.type);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(30, object.toString()));
                    }
                    break;
                // A playing tip, passed on as callback 31 when it has text.
                case 36:
                    PlayStreamPayload playingTipPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData playingTipData = playingTipPayload.data;
                    if (playingTipData != null && !TextUtils.isEmpty(playingTipData.tip)) {
                        object = new JSONObject();
                        object.put("tip", playingTipData.tip);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(31, object.toString()));
                    }
                    break;
                // No-input warning with the remaining time filled into the meta text
                // toast_reminder_no_input.
                case 40:
                    PlayStreamPayload noInputTimeOutPayLoad = JSON.parseObject(payload, PlayStreamPayload.class);
                    PlayStreamPayloadData noInputTimeOutData = noInputTimeOutPayLoad.data;
                    if (noInputTimeOutData != null) {
                        object = new JSONObject();
                        object.put("noInputRemainingTime", noInputTimeOutData.ahead);

                        String msgNoInputRemainingTime = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), noInputTimeOutData.ahead + "");
                        object.put("message", msgNoInputRemainingTime);

                        // Only a message with data is sent with code 36.
                        UiMessageSend(StatusCallbackUtil.getCallbackData(36, object.toString()));
                    }
                    break;
                // Playing time, passed on as callback 32 only when isShowTime is set.
                case 37:
                    if (isShowTime) {
                        PlayStreamPayload playingTimePayLoad = JSON.parseObject(payload, PlayStreamPayload.class);
                        PlayStreamPayloadData playingTimeData = playingTimePayLoad.data;
                        if (playingTimeData != null) {
                            object = new JSONObject();
                            object.put("playingTime", playingTimeData.playingTime);

                            UiMessageSend(StatusCallbackUtil.getCallbackData(32, object.toString()));
                        }
                    }
                    break;
                // Keep-alive request result. A missing listener or data is recorded and ends
                // handling; otherwise the listener gets the flag and the pending keep-alive
                // timeout is removed.
                case 41:
                    com.alibaba.fastjson.JSONObject resultReqAlive = JSON.parseObject(payload);
                    KeepAlivePayload resultRequestAlivePayload = resultReqAlive.getObject("data", KeepAlivePayload.class);
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13319", "mRequestKeepAliveListener = null");
                        return;
                    }
                    if (resultRequestAlivePayload == null) {
                        if (null != mRequestKeepAliveListener)
                            mRequestKeepAliveListener.onRequestAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    mRequestKeepAliveListener.onRequestAliveResult(resultRequestAlivePayload.flag, (resultRequestAlivePayload.flag == false) ? ("request keepAlive failed") : (""));
                    if (mRequestAliveTimer != null)
                        this.removeCallbacks(mRequestAliveTimer);
                    if (resultRequestAlivePayload.flag == false) {
                        CountlyUtil.recordEvent("13319", "keep-alive flag is false");
                    }

                    break;
                // Stop keep-alive result, handled like operation 41.
                case 43:
                    com.alibaba.fastjson.JSONObject resultStopAlive = JSON.parseObject(payload);
                    KeepAlivePayload resultStopAlivePayload = resultStopAlive.getObject("data", KeepAlivePayload.class);
                    if (mRequestKeepAliveListener == null) {
                        CountlyUtil.recordEvent("13326", "mRequestKeepAliveListener = null");
                        return;
                    }
                    if (resultStopAlivePayload == null) {
                        if (null != mRequestKeepAliveListener)
                            mRequestKeepAliveListener.onStopAliveResult(false, "saas msg must be wrong");
                        return;
                    }
                    mRequestKeepAliveListener.onStopAliveResult(resultStopAlivePayload.flag, (resultStopAlivePayload.flag == false) ? ("stop keepAlive failed") : (""));
                    if (mStopAliveTimer != null)
                        this.removeCallbacks(mStopAliveTimer);

                    if (resultStopAlivePayload.flag == false) {
                        CountlyUtil.recordEvent("13326", "stop-alive flag is false");
                    }

                    break;
                // The keep-alive period has run out.
                case 42:
                    keepAliveTimeUp(message);
                    if (null != mRequestKeepAliveListener)
                        mRequestKeepAliveListener.onKeepAliveTimeUp();
                    break;
                // Living start result; code 0 means success.
                case 51:
                    boolean bStart = (payloadObject.getInteger("code") == 0);
                    if (bStart) {
                        CountlyUtil.recordEvent("13302");
                    } else {
                        CountlyUtil.recordEvent("13303", errorCode);
                    }
                    if (null != mOnLivingListener) {
                        mOnLivingListener.start(bStart, errorMsg);
                    }
                    break;
                // Pin code result; on success the master cid and pin come from the payload data.
                case 52:
                    boolean isSucceed = (payloadObject.getInteger("code") == 0);

                    String cid = "";
                    String pinCode = "";
                    if (isSucceed) {
                        CountlyUtil.recordEvent("13308");
                        playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                        playStreamPayloadData = playStreamPayload.data;
                        cid = playStreamPayloadData.masterId;
                        pinCode = playStreamPayloadData.pin;
                    } else {
                        CountlyUtil.recordEvent("13309", errorCode);
                    }
                    if (null != mOnContronListener)
                        mOnContronListener.pinCodeResult(isSucceed, cid, pinCode, errorMsg);
                    break;
                // Living stop result; code 0 means success.
                case 53:
                    boolean bStop = (payloadObject.getInteger("code") == 0);

                    if (bStop) {
                        CountlyUtil.recordEvent("13305");
                    } else {
                        CountlyUtil.recordEvent("13306", errorCode);
                    }
                    if (null != mOnLivingListener) {
                        mOnLivingListener.stop(bStop, errorMsg);
                    }
                    break;
                // Control taken away by another device; controlLost stops the stream and clears
                // the cached cid.
                case 54:
                    CountlyUtil.recordEvent("13315");
                    PlayStreamPayload controlLostPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    controlLost(controlLostPayload);
                    break;
                // Instance released by a state change; doStateChangeReason ends the session with
                // the reason.
                case 58:
                    StateChangePayload stateChangePayload = JSON.parseObject(payload, StateChangePayload.class);
                    String stateChangeReason = "";
                    if (stateChangePayload.data != null) {
                        stateChangeReason = stateChangePayload.data.stateChangeReason;
                    }
                    JSONObject objectJson = new JSONObject();
                    objectJson.put("errorCode", errorCode);
                    objectJson.put("errorMsg", errorMsg);
                    objectJson.put("stateChangeReason", stateChangeReason);
                    doStateChangeReason(objectJson.toString());
                    break;
                // Control switch between devices. With all three URLs present the new stream is
                // prepared with apk type 2 after a full release; restore false marks the takeover,
                // restore true returns to state 3. Without valid URLs a failure scene is sent and
                // the state stays 3.
                case 57:
                    mPlayerState = 0;
                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                    if (isRtmpValidate(playStreamPayload)) {
                        if ((playStreamPayload.data.restore == false)) {
                            isExchangeControl = true;
                            CountlyUtil.recordEvent("13321");

                            SendSceneState.exchangeControlSuccess(getContext(), mListener);
                        } else {
                            isExchangeControl = false;
                            CountlyUtil.recordEvent("13323");

                            SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                            mPlayerState = 3;
                        }
                        curCloudServiceState = 2;
                        CloudStateSend(curCloudServiceState);
                        //刷新封辨率
                        if (null != playStreamPayload.data && playStreamPayload.data.resolutionInfo != null) {
                            setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false);
                        }
                        if (playStreamPayload.data != null) {
                            release(true);
                            disconnectSocketIo(true, true, true);
                            playPreparation(2, playStreamPayload.data);
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(14, object.toString()));
                    } else {
                        if (playStreamPayload != null && playStreamPayload.data != null) {
                            if (playStreamPayload.data.restore == false) {
                                CountlyUtil.recordEvent("13322");
                                SendSceneState.exchangeControlFail(getContext(), mListener);
                            } else {
                                CountlyUtil.recordEvent("13324");
                                SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                            }

                        } else {
                            CountlyUtil.recordEvent("13317");
                            //多端异常
                            SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                        }

                        mPlayerState = 3;
                    }

                    break;
                case 100:
                    LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            ReportBaseError errMessage = new ReportBaseError("-1000", e.getMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(errMessage));
        }
    }

    /**
     * Tears down the current stream, sockets and timers so the next playPreparation starts clean;
     * service state 2 makes it start playing at once.
     */
    private void rePreparation() {
        LogUtils.d(TAG, "rePreparation");
        cleanTimer();
        stopPlay(true, false);
        disconnectSocketIo(true, true, true);
        curConnectState = 0;
        curCloudServiceState = 2;
    }

    /**
     * info must be JSON with errorCode, errorMsg and stateChangeReason; onResponse(3) passes such
     * text too. Callback 42 goes out before errorCode is added, and release receives the whole
     * object, so the stop report carries the code.
     */
    private void doStateChangeReason(String info) throws JSONException {
        com.alibaba.fastjson.JSONObject jsonObject;

        jsonObject = JSON.parseObject(info);
        object = new JSONObject();
        object.put("status", 42);
        object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
        promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
        object.put("errorMsg", promptMsg);
        UiMessageSend(StatusCallbackUtil.getCallbackData(42, object.toString()));

        object.put("errorCode", jsonObject.getString("errorCode"));
        release(object.toString());

        mPlayerState = STATE_GAME_OVER;
        long curTime = System.currentTimeMillis();
        sendSceneStopMessage((curTime - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_open_api_release_instance));
    }

    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData payloadData) {
        removeScene(1L);
        if (payloadData == null) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isGetStreamUrlSuccess = false;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess false");
            }
            return;
        } else {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isGetStreamUrlSuccess = true;
            }else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isGetStreamUrlSuccess true");
            }
        }
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount+" -> 0"
                + "reset mInstanceReconnectCount: " + mInstanceReconnectCount+" -> 0"
                + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount+" -> 0");
        // New URLs reset the refresh and socket retry counters, so each stream gets the full retry
        // budget.
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount =0;
        boolean isRTMPStreamType = "RTMP".equals(payloadData.streamType);
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isMatchStreamType = isRTMPStreamType;
        }else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isMatchStreamType " + isRTMPStreamType);
        }
        // A non-RTMP stream is handed to the stream-type listener for another view to play.
        if (!isRTMPStreamType) {
            changeStreamType(apkType, payloadData);
            return;
        }

        currentApkType = apkType;
        mVideoUrl = payloadData.videoUrl;
        mAudioUrl = payloadData.audioUrl;
        mVInputUrl = payloadData.inputUrl;

        screenUrl = payloadData.screenUrl;
        // mDownloadTaskProxy and mRequestManager must exist here.
        mDownloadTaskProxy.setCid(mRequestManager.getCloudId());
        mDownloadTaskProxy.setUrl(payloadData.screenRecordUrl);
        // the stream's hosts are looked up afresh for this instance, which draws the DNS take-over
        DnsManager.getInstance().reset(mRequestManager.getCloudId());

        callbackSdkDisplayInfo(payloadData);

        markWebSocketUrlTimeStamp();

        checkHangUpTask();

        setSupportLiving(payloadData.supportLiving);
        screenResolution = payloadData.resolutionInfo == null ? "" : payloadData.resolutionInfo.resolution;
        if (!TextUtils.isEmpty(screenResolution)) {
            // resolution has the form "<width>x<height>"
            String[] values = screenResolution.split("x");
            if (values.length == 2) {
                streamHeight = Integer.parseInt(values[1]);
                streamWidth = Integer.parseInt(values[0]);
            }
        }
        encryption = payloadData.encryption;

        String videoEncodeUrl = URLEncoder.encode(mVideoUrl);
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(new ReportGetStreamSuc("videoUrl=" + StringUtils.encodeToBase64String(videoEncodeUrl) + "; apkType = " + apkType + "; " + currentStatusInfo(), "rtmp")));

        // A paused session stays paused.
        if (curConnectState != 5) {
            curConnectState = 1;
        }

        LogUtils.e(TAG, "=OperationStream==" + "playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + apkType);

        if (curCloudServiceState == 2) {
            syncSpeedVsPlay();
        }
        // Apk type 1 is the hidden pooled pre-start that operation 5 reveals; any other type
        // cancels the URL timeout and wait timers.
        if (apkType == 1) {
            LogUtils.d(TAG, "=OperationStream==turn off Video and Sound");
            turnOffSound();
            turnOffVideo();
            CountlyUtil.recordEvent("13062", "turn off video, add cover");
        } else {
            cleanTimer();
        }
    }

    @Override
    public void waitStreamUrl(String reason) {
        isOperationStreamUrlReceived = false;
        isOperationStreamUrlPreReceived = false;
        if (!isBackground) {
            createTimer(reason);
        }
    }

    /**
     * The cover hides the video while isTurnOffVideo reports true.
     */
    public void turnOffVideo() {
        turnOffVideo = true;
        showScreenCover();
    }

    public void turnOnVideo() {
        turnOffVideo = false;
        hideScreenCover();
    }

    private void hideLoopTips() {
    }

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
     * 1 supported, 0 unsupported, any other value unknown.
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
                break;
        }
    }

    /**
     * Scene helpers build their JSON with resource strings as keys and hand it to
     * sendSceneChangedMessage.
     */
    private void sendSceneMaitMessage(String maitStatus) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_progress), maitStatus);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_mait), object.toJSONString());
    }


    private void sendSceneGameRestart() {
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_game_restart), "");
    }

    /**
     * The interval is in seconds, counted from startPlayTime by the callers.
     */
    @Override
    public void sendSceneStopMessage(long interval, String releaseReason) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), interval);
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_reason), releaseReason);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_stop), object.toJSONString());
    }
    private void sendSceneTimeoutMessage(long interval) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_interval), interval);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_timeout), object.toJSONString());
    }
    /**
     * Reports a failed resolution switch with result 0, the requested id and the current peak bit
     * rate.
     */
    private void sendSceneCredError() {
        String curBitrate = "";
        if (mCurResolution != null) {
            curBitrate = mCurResolution.peakBitRate;
        }
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), 0);
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution == null ? "" : mSetResolution.id);
        object.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), curBitrate);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_cred), object.toJSONString());
    }

    /**
     * Cancels only the URL timeout and the operation-5 wait; cancelling the latter also clears
     * both operation flags. Refresh and reconnect timers have cancelRefreshStokenTask.
     */
    public void cleanTimer() {
        cancelTimer(mTimeOutTask);
        cancelTimer(mWaitOperationFive);
        LogUtils.e("mTimeOutTask", "cleanTimer");
    }

    /**
     * Same timer as waitStreamUrl, started without touching the operation flags.
     */
    public void createTimer(String reason) {
        LogUtils.e("mTimeOutTask", "schedule");
        startTimer(Constants.VIDEO_URL_TIMER_INTVAL * 1000, Constants.VIDEO_URL_TIMER_INTVAL * 1000, TIME_OUT_TASK, reason);
    }

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionId, int opType) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate + "=OperationStream=");

        isGetCloudServiceSuccess = true;
        isFirstFrameArrived = false;
        // Only the first grant of a session lets start2Play reset startPlayTime.
        mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            curCloudServiceState = 2;
            CloudStateSend(2);
        }
        if (!TextUtils.isEmpty(resolutionId)) {
            currenteResolutionID = resolutionId;
            CountlyUtil.mResolutionID = resolutionId;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }
    }

    @Override
    public void onReceiveMetaInfos(int euLevel, HashMap<String, String> map, List<TipsInfo> tipsInfo,
            Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImageInfo) {
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(euLevel, map, tipsInfo, resolutionMap, introImageInfo);
        switch (euLevel) {
            case -16711936:

                if (switchStreamTypeData != null && switchStreamTypeData.clientImeType != null) {
                    mClientImeType = switchStreamTypeData.clientImeType;
                    int serverImeType = mGlobalConfig.getServerImeType(map);
                    boolean imeEnable = mGlobalConfig.parseClientImeTypeEnable(map);
                    boolean isImeTypeValid = mClientImeType.imeTypeSource != -1;
                    // The client type wins only when the meta config enables it and its source is
                    // not -1; otherwise the server type applies and the client override is
                    // cleared.
                    boolean useClientImeType = imeEnable && isImeTypeValid;
                    if (useClientImeType) {
                        Constants.CONFIG_IME_TYPE = mClientImeType.imeTypeSource;
                        mIMEConfig.setClientImeType(Constants.CONFIG_IME_TYPE);
                    } else {
                        Constants.CONFIG_IME_TYPE = serverImeType;
                        mIMEConfig.setClientImeType(-1);
                    }
                    LogUtils.d(TAG, "client_ime_type-> after switch to rtmp, Constants.CONFIG_IME_TYPE=" + Constants.CONFIG_IME_TYPE);
                    mIMEConfig.parseConfig(map);
                    mIMEConfig.setCurrentIMEType(Constants.CONFIG_IME_TYPE);
                }

                mMetaInfos = map;
                mTipsInfo = tipsInfo;
                mResolutionList = resolutionMap.get("RTMP");
                if (introImageInfo != null && introImageInfo.size() > 0) {
                    mIntroImageInfo = introImageInfo.get(0);
                }
                UiMessageSend(StatusCallbackUtil.getCallbackData(33,""));
                String contents = getMetaInfoByKey("key_map_content_tv");
                LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + contents);
                initButtonMappings(contents);
                break;
        }
    }

    @Override
    public void onResponse(int reason, String tips) {
        switch (reason) {
            case -1:
                if (!isBackground) {
                    // Reconnects only while the player has not gone past playing; after too many
                    // reconnects a control session fails its control result and a normal session
                    // ends through showRetryPrompt.
                    if (mWsReconnectCount < MAX_CONNECT_WS_SERVER_COUNT) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        if(mPlayerState<=3){
                            reconnectAccess("access disconnect " + tips);
                        }
                    } else {
                        // too many websocket reconnects: report an error
                        String errorCode = "100099001";
                        if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                            errorCode = errorCode + "-" + mRequestManager.getCloudId();
                        }
                        String errorMessage = ResourceManager.getString(R.string.privilin_hmcp_net_timeout);
                        if (isGetContron) {
                            getContronResult(false, errorCode);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", errorCode, errorMessage);
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            case 0:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case 2:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                // A working heartbeat restores the full reconnect budget.
                mWsReconnectCount = 0;
                break;
            case 1:
                if(!isGameStart){
                    UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                }
                break;

            case 6:
                // Under control the native input method is used exactly when the server's type is
                // native. For a new instance (tips not "1") a native old server type sets -1;
                // otherwise an enabled, valid native client type is applied, an enabled non-native
                // one changes nothing, and a disabled or invalid one sets -1. A replay keeps the
                // type.
                if(isGetContron){
                    int serverImeType = mGlobalConfig.getServerImeType(mGlobalConfig.configs);
                    if (serverImeType == Constants.CONFIG_IME_TYPE_NATIVE) {
                        mClientImeType.imeType = Constants.CONFIG_IME_TYPE_NATIVE;
                    } else {
                        mClientImeType.imeType = -1;
                    }
                }else {
                    boolean isReplay = "1".equals(tips);
                    LogUtils.d(TAG, "client_ime_type->" + "apply instance status: " + (isReplay ? "replay" : "new"));
                    if (!isReplay) {
                        boolean isOldImeTypeNative = false;
                        if (mGlobalConfig.configs != null && !mGlobalConfig.configs.isEmpty()) {
                            int oldServerImeType = mGlobalConfig.getServerImeType(mGlobalConfig.configs);
                            isOldImeTypeNative = oldServerImeType == Constants.CONFIG_IME_TYPE_NATIVE;
                        }
                        if (isOldImeTypeNative) {
                            mClientImeType.imeType = -1;
                        } else {
                            boolean isClientImeTypeEnable = false;
                            if (mGlobalConfig.configs != null && !mGlobalConfig.configs.isEmpty()) {
                                isClientImeTypeEnable = mGlobalConfig.parseClientImeTypeEnable(mGlobalConfig.configs);
                            }
                            boolean isImeTypeValid = mClientImeType.imeTypeSource != -1;

                            if (isClientImeTypeEnable && isImeTypeValid) {
                                if (mClientImeType.imeTypeSource == Constants.CONFIG_IME_TYPE_NATIVE) {
                                    mClientImeType.imeType = mClientImeType.imeTypeSource;
                                    LogUtils.d(TAG, "client_ime_type->" + "apply instance status: after 7682 connected switch ime to 1, cause client ime type is 1");
                                }
                            } else {
                                mClientImeType.imeType = -1;
                                LogUtils.d(TAG, "client_ime_type->" + "apply instance status: after 7682 connected nothing to do, cause client ime disable");
                            }
                        }
                    }

                }
                break;
            case 3:
                try {
                    doStateChangeReason(tips);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case 102:
                // Only the minimum bit-rate signal sends callback 26 and a stop scene.
                if (tips.equals(Constants.MINIMUM_BITRATE)) {
                    UiMessageSend(StatusCallbackUtil.getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                    sendSceneStopMessage(0, ResourceManager.getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
            case 201:
                onSwitchResolutionError();
                break;

            case 4:
                doSwitchStreamType();
                break;

            case 5:
                int videoViewType = HmcpManager.getInstance().getVideoViewType();
                setRender(videoViewType);
                break;
            default:
                break;
        }
    }

    private void doSwitchStreamType() {
        // Resumes a stream handed over from another view: reconnects the access socket, prepares
        // the saved payload with the current apk type and reports callback 43 with the default
        // resolution.
        if (switchStreamTypeData != null) {
            PlayStreamPayloadData payloadData = switchStreamTypeData.playData;
            if (payloadData != null) {
                int opType = isGetCloudServiceSuccess ? 1 : 0;
                if (null != mRequestManager) {
                    mRequestManager.connect2Access(opType, false);
                }
                curCloudServiceState = 2;
                playPreparation(currentApkType, payloadData);

                JSONObject obj = new JSONObject();
                try {
                    obj.put("switchResolutionList", true);
                    if (null != payloadData.resolutionInfo) {
                        obj.put("defaultChoiceId", payloadData.resolutionInfo.id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UiMessageSend(StatusCallbackUtil.getCallbackData(43, obj.toString()));
            }
        }

    }

    /**
     * Reports state 3 again, restores the previous resolution in the list and reports the failure.
     */
    private void onSwitchResolutionError() {
        CloudStateSend(3);
        setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        callbackSwitchResolutionFailed();
    }

    private void callbackSwitchResolutionFailed() {
        sendSceneCredError();
        UiMessageSend(StatusCallbackUtil.getCallbackData(21, ""));
    }

    @Override
    public void release() {
        release("null");
    }


    @Override
    public void release(String from) {
        removeScene(1L);
        if(cloudPlayInfo != null){
            cloudPlayInfo.reset();
        }
        recordLifeCycleEvent("release: " + from);
        LogUtils.i(TAG, "==release===");

        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());
        String errorCode = "";
        try {
            JSONObject jsonObject = new JSONObject(from);
            errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int stopByApp = "null".equals(from) ? 1 : 0;
        recordStopGameError(errorCode, stopByApp);

        unregisterReceiver();

        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }

        cancelRefreshStokenTask();
        cleanTimer();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        if(isSwitchIMETiming()){
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult mResult = new IMESwitchCallbackResult();
            mResult.result = 0;
            mResult.code = "1003";
            mResult.message = "release";
            mResult.reportMessage = "release";
            switchIMECallback(mResult);
        }
        if(mRequestAliveTimer != null){
            removeCallbacks(mRequestAliveTimer);
            mRequestAliveTimer = null;
        }
        if(mStopAliveTimer != null){
            removeCallbacks(mStopAliveTimer);
            mStopAliveTimer = null;
        }
        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("release");
        }
        //取消下载任务
        if(mCloudFileManager != null){
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        if(mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        stopPlay();
        resetState();
        unregisterScreenMonitor();
    }

    /**
     * Service state goes to 0 and is reported; a paused connect state (5) survives, anything else
     * goes to 0.
     */
    public void resetState() {
        LogUtils.i(TAG,"==resetState===");
        curCloudServiceState = 0;
        CloudStateSend(0);
        if(curConnectState != 5){
            curConnectState = 0;
        }
    }

    /**
     * Application messages carry ack 0 and go to the listener; status 200 in their payload also
     * reports the virtual gamepad. A non-zero ack is the server's echo of a message sent from
     * here, which removes it from the resend list.
     */
    private void forwardMessageToApplication(final com.privilin.hmcp.beans.Message mMessage) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + mMessage.ack);
        //ack是发给应用层的自定义消息，ack为0
        //如果服务器接收到应用层的消息，服务器会在这条消息上打上ack标记，并且返回给我们
        if (mMessage.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(mMessage);
            }
            if(!TextUtils.isEmpty(mMessage.payload)){
                try {
                    JSONObject jsonObject = new JSONObject(mMessage.payload);
                    int status = jsonObject.optInt("status",0);
                    if(status ==INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED ){
                        sendInputDevice(INPUT_DEVICE_VIRTUAL_GAMEPAD, INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.i(TAG,"this message is send by server, remove message from resend list");
            if(mMessageManager != null) {
                mMessageManager.removeSendMessage(true, mMessage);
            }
        }
    }


    /**
     * 将触点坐标限制在 [0, 0.9999] 区间内
     */
    private float formatValue(float x) {
        // Keeps touch points below 1: 1.2 becomes 0.9999 and -0.1 becomes 0.
        if (x < 0) {
            x = 0f;
        } else if (x >= 1) {
            x = 0.9999f;
        }

        return x;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isPlaying()){
            return false;
        }
        //确定event type 用于send motion event
        int eventType = 0;
        FPoint movePoint = null;
        int eventAction = MotionEventCompat.getActionMasked(event);
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                eventType = 1;
                LogUtils.d(TAG, "ACTION_DOWN");
                movePoint = calculatePoint(event);
                int idAdown = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(idAdown, movePoint);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                eventType = 1;
                LogUtils.d(TAG, "ACTION_POINTER_DOWN");
                movePoint = calculatePoint(event);
                int pointDownId = event.getPointerId(event.getActionIndex());
                mHistoryPoints.put(pointDownId, movePoint);
                break;
            // Each pointer's position is sent separately with action 3 and remembered, so a later
            // lift can fall back to it.
            case MotionEvent.ACTION_MOVE:
                eventType = 3;
                LogUtils.d(TAG, "ACTION_MOVE");
                try {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int pointId = event.getPointerId(i);
                        movePoint = calculatePoint(event, i);
                        sendMotionEvent(eventType, movePoint);
                        mHistoryPoints.put(pointId, movePoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "ACTION_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "ACTION_POINTER_UP");
                eventType = 2;
                movePoint = calculateUpPointer(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                eventType = 2;
                // Every pointer still down is lifted at its own position and removed from the
                // history.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int cancelId = event.getPointerId(i);
                    movePoint = calculatePoint(event, i);
                    mHistoryPoints.remove(cancelId);
                    sendMotionEvent(eventType, movePoint);
                }
                break;
        }

        // Move and cancel already sent their commands inside their loops.
        if (eventAction != MotionEvent.ACTION_MOVE && eventAction != MotionEvent.ACTION_CANCEL) {
            sendMotionEvent(eventType, movePoint);
        }
        return true;
    }


    /**
     * 按 mTouchUpPolicy 选择抬起点的计算方式
     */
    private FPoint calculateUpPointer(MotionEvent event) {
        // Policy 1 sends a move at the lift point first; any other value lifts at the last
        // remembered point.
        if (mTouchUpPolicy == 1) {
            return calculateUpPointerNormal(event);
        } else {
            return calculateUpPointerSpecial(event);
        }
    }

    /**
     * 先以抬起点发送一次移动事件，再移除该触点的历史记录
     * @param event
     * @return
     */
    private FPoint calculateUpPointerNormal(MotionEvent event) {
        // The extra move makes the remote side see the finger reach the lift point before it is
        // lifted.
        FPoint movePoint = calculatePoint(event);
        sendMotionEvent(ACTION_MOVE_TYPE, movePoint);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        Integer pointId = event.getPointerId(event.getActionIndex());
        mHistoryPoints.remove(pointId);
        return movePoint;
    }

    /**
     * 抬起点与该触点最后记录的位置不一致时，改用最后记录的位置
     */
    private FPoint calculateUpPointerSpecial(MotionEvent event) {
        // If the lift point differs from the last point sent, the last point is used, so the lift
        // never lands somewhere the finger was not.
        FPoint movePoint = calculatePoint(event);
        LogUtils.d(TAG, "send movePoint : " + movePoint);
        Integer pointId = event.getPointerId(event.getActionIndex());
        if (mHistoryPoints.containsKey(pointId)) {
            FPoint lastUpPoint = mHistoryPoints.get(pointId);
            if (lastUpPoint != null && !movePoint.equals(lastUpPoint)) {
                //appUp和最后moveUp不一致, 将appUp修改为最后moveUp
                movePoint.x = lastUpPoint.x;
                movePoint.y = lastUpPoint.y;
                LogUtils.d(TAG, "lastUpPoint != movePoint, and fix up point : " + movePoint);
            }
            mHistoryPoints.remove(pointId);
        }
        return movePoint;
    }


    /**
     * The render view maps view pixels to remote fractions for the current orientation, and
     * formatValue keeps both in [0, 0.9999].
     */
    private FPoint calculatePoint(MotionEvent event, int pointerIndex) {
        float appX = MotionEventCompat.getX(event, pointerIndex);
        float appY = MotionEventCompat.getY(event, pointerIndex);
        float remoteX;
        float remoteY;
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            remoteX = mRenderView.getPortaitX(appX, appY);
            remoteY = mRenderView.getPortaitY(appX, appY);
        } else {
            remoteX = mRenderView.getLandscapeX(appX, appY);
            remoteY = mRenderView.getLandscapeY(appX, appY);
        }
        LogUtils.d(TAG,appX+", " + appY + ", " + remoteX + ", " + remoteY);
        FPoint appPoint = new FPoint();
        appPoint.x = formatValue(remoteX);
        appPoint.y = formatValue(remoteY);

        return appPoint;
    }

    /**
     * Uses the pointer that caused the action.
     */
    private FPoint calculatePoint(MotionEvent event) {
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        return calculatePoint(event, pointerIndex);
    }

    /**
     * 当网络不可用时，回调错误并停止播放
     */
    private void notifyNetworkChanged() {
        // Runs when the network is gone: reports error callback 6, cancels downloads, stops the
        // stream, cancels refreshes and sets state 4; the receiver replays when the network
        // returns.
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));

            String errorCode = "100099011";
            if(mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())){
                String cloudId = mRequestManager.getCloudId();
                errorCode = errorCode + "-" + cloudId;
            }
            int errorMessage = R.string.privilin_hmcp_net_timeout;
            String errorString = ResourceManager.getString(errorMessage) + "[" + errorCode + "]";
            // The callback's errorCode is the plain code, while errorMsg and the listener's first
            // argument read like "<timeout text>[100099011-<cid>]".
            ErrorInfo errorInfo = new ErrorInfo()
                    .put("errorCode", "100099011")
                    .put("errorMessage", ResourceManager.getString(errorMessage))
                    .put("errorMsg", errorString);
            callbackHmcpError(errorInfo, 6);
            if(mListener != null){
                mListener.onPlayerError(errorString,ResourceManager.getString(errorMessage));
            }
            //网络断开时取消下载
            if(mCloudFileManager!=null){
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            //stopPlay,释放资源
            stopPlay(false, true);
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_network_off));
            mPlayerState = 4;
        }
    }


    /**
     * 发送触屏事件到服务器
     */
    public void sendMotionEvent(int eventType, FPoint movePoint) {
        //ensure x,y between 0 & 1
        if (mWebSocketManager != null) {
            // Clamps the point to [0, 1] in place, so the caller's FPoint changes, and sends e.g.
            // "mouse:3:0.5000,0.2500"; Locale.US keeps a dot as decimal separator on every device
            // locale.
            if (movePoint.x > 1f)
                movePoint.x = 1f;

            if (movePoint.x < 0f)
                movePoint.x = 0f;

            if (movePoint.y > 1f)
                movePoint.y = 1f;

            if (movePoint.y < 0f)
                movePoint.y = 0f;

            String oldPoint = String.format(Locale.US, "mouse:%d:%.4f,%.4f", eventType, movePoint.x, movePoint.y);
            LogUtils.d(TAG, "==sendEventContent = " + oldPoint);

            //socket发送触屏消息
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,oldPoint);
        } else {
            CountlyUtil.recordErrorEvent("sendMotionEvent() mWebSocketManager == null; "
                    + currentStatusInfo()
                    + Log.getStackTraceString(new Throwable())
            );
        }
    }

    /**
     * Only sends the opening scene to the listener.
     */
    private void showVideoDialog() {
        LogUtils.i(TAG, "timeframe==showVideoDialog = ");
        SendSceneState.startPlayingTitles(getContext(), mListener);
    }

    /**
     * Starts the stream once service and URLs are ready. It waits for the app's start
     * (waitForStart), opens only the screen socket with status 45 for download-only or intercepted
     * streaming, and otherwise reports service state 3 and, with connect state 1 and no game over,
     * converts the paths and calls start2Play.
     */
    public void syncSpeedVsPlay() {
        // the stream starts once the app starts it (HmcpVideoView.startPlay)
        if (waitForStart(this::syncSpeedVsPlay)) {
            return;
        }
        DownloadTransferData data = null;
        if (switchStreamTypeData != null) {
            data = switchStreamTypeData.downloadTransferData;
            // Transfer data handed over by a stream switch is used once and cleared.
            switchStreamTypeData.downloadTransferData = null;
        }
        if (continueDownloadTask(data)) {
            DownloadMode downloadMode = null;
            if (data != null) {
                downloadMode = data.downloadMode;
            } else {
                if (mDownloadTaskProxy != null) {
                    downloadMode = mDownloadTaskProxy.getMode();
                }
            }
            if (downloadMode != null && downloadMode == DownloadMode.DOWNLOAD_ONLY) {
                String errorMessage = "intercept play stream when continue task";
                LogUtils.d(TAG, "download-file: " + errorMessage);
                CountlyUtil.recordEvent("12630", errorMessage);
                connectWsServer(screenUrl);
                isGameStart = true;
                UiMessageSend(45, "");
                return;
            }
        }

        if (isInterceptStreaming()) {
            connectWsServer(screenUrl);
            UiMessageSend(45, "");
            LogUtils.d(TAG, "download-file: intercept play stream");
            return;
        }

        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);

        // Only a freshly prepared stream (state 1) starts, which also stops a second start.
        if (curConnectState != 1) {
            return;
        }
        if (mPlayerState == STATE_GAME_OVER) {
            return;
        }
        if (DnsManager.getInstance().mOpenAsyncParser) {
            LogUtils.d(TAG, "convertVideoAndAudioPathASync start");
            convertVideoAndAudioPathASync(mVideoUrl, mAudioUrl, this::onPathConverted);
        } else {
            LogUtils.d(TAG, "convertVideoAndAudioPathSync start");
            convertVideoAndAudioPathSync(mVideoUrl, mAudioUrl);
            start2Play();
        }
        // Set before the asynchronous conversion finishes, so a repeated call sees 3 and returns.
        curConnectState = 3;
    }

    private void onPathConverted() {
        start2Play();
    }

    @Override
    public void reconnection() {
        recordLifeCycleEvent("reconnection");
        LogUtils.e(TAG, "===reconnection ===="+curConnectState);
        setSupportLiving(-1);
        rePlay();
    }

    @Override
    public boolean onSwitchResolution(final int type, final ResolutionInfo mResolution,final int time) {
        recordLifeCycleEvent("onSwitchResolution_level");
        if (isInterceptStreaming()) {
            String message = "not allow switch resolution in download only mode";
            LogUtils.d(TAG, "download-file: " + message);
            CountlyUtil.recordEvent("12630", message);
            JSONObject json = new JSONObject();
            try {
                json.put("error_code", 1);
                json.put("message", "download only mode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(21, "");
            return false;
        }

        if (isWaitStreamUrlPre()) {
            String errorMessage = "onSwitchResolution cancel because pooled restart receive op4.5 but not receive op5";
            LogUtils.d(TAG, errorMessage);
            CountlyUtil.recordEvent("12200", errorMessage);
            return false;
        }
        if(isExchangeControl){
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }

        if(mRequestManager == null){
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : "
                    +Log.getStackTraceString(new Throwable())
            );
            return false;
        }
        RequestPreCheck result = mRequestManager.preCheck(201);
        if (!result.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check "
            + result);
            return false;
        }
        if (mResolution != null) {
            setSupportLiving(-1);
            resetState();
            mSetResolution = mResolution;
            checkAccessState();
            disconnectSocketIo(true,true,true);
            isNeedShowSwitchSuccess = true;
            mRequestManager.switchResolution(mResolution.id, time);

            String mSbitRate = "",mOBitRate = "";
            mSbitRate = mCurResolution!= null? mCurResolution.bitRate : "";
            // Only the last value of mOBitRate, the current peak bit rate, reaches the scene
            // message.
            mOBitRate = mSbitRate;
            mSbitRate = mCurResolution!= null? mCurResolution.id : "";
            mOBitRate = mCurResolution !=null? mCurResolution.peakBitRate : "";
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_source),mOBitRate);
            jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_des), mResolution.peakBitRate);
            jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_method), mSwitchAuto? 1:0);
            sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_crst),jsonObject.toJSONString());
            // A manual switch updates mBitRate; the auto flag is read once and cleared.
            if(!mSwitchAuto) {
                mBitRate = getCurrentBitRate();
            }
            mSwitchAuto = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isSwitchAuto(){
        return  mSwitchAuto;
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
    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    @Override
    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    @Override
    public void play() {
        recordLifeCycleEvent("play");
        playInternal();
    }

    @Override
    public void startPlay() {
        recordLifeCycleEvent("startPlay");
        UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
        //开启播放时检查网络
        if (getCurrentNetType() < 0) {
            ErrorInfo errorInfo = new ErrorInfo()
                    .put("errorCode", "100099011")
                    .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_error));
            callbackHmcpError(errorInfo, 6);
            return;
        }

        if (mRequestManager == null) {
            initManager();
        }

        mHmcpManager = HmcpManager.getInstance();
        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {
                // mAppName is cleared so the overload's guard lets the call through, and the saved
                // name is passed back in.
                String appName = mAppName;
                mAppName = "";
                setChangeStreamStatus(false);
                play(mOrientation, mHPlayTime, mPriority, mAppId, appName, mToken, mExtraId, -1.0F);
            }

            @Override
            public void fail(String errorMessage) {
                LogUtils.i(TAG, "HmcpManager.init fail "+errorMessage);
            }
        });
    }


    @Override
    public void startPlay(boolean fastPlay) {
        //是否提前拉起游戏
        mIsAhead = fastPlay;
        if (mRequestManager != null){
            mRequestManager.setIsAhead(fastPlay);
            //重新启动游戏
            rePlay();
        }else{
            //首次初始化
            startPlay();
        }
    }

    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        if(mRequestManager != null){
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener(){

                @Override
                public void success(boolean isSuccess) {
                    if(listener!=null) {
                        listener.success(isSuccess);
                    }
                    if(!TextUtils.isEmpty(bundle.getString("cToken"))) {
                        mToken = bundle.getString("cToken");
                    }
                }

                @Override
                public void fail(String msg) {
                    if(listener != null) {
                        listener.fail(msg);
                    }

                }
            });
        }else{
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : "
                    +Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public String getQRCodeData() {
        JSONObject infoData = new JSONObject();
        try {
            if (Constants.GET_QR_CODE_DATA) {
                infoData.put("screenShotUrl", screenUrl);
                infoData.put("screenResolution", screenResolution);
                infoData.put("inputUrl", mVInputUrl);
            }

            infoData.put("encryption", encryption);
            infoData.put("orientation", mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }

        return infoData.toString();
    }

    @Override
    public String getInputUrl() {
        if (Constants.GET_INPUT) {
            return mVInputUrl;
        }
        return null;
    }

    @Override
    public void entryQueue() {
        if (this.mRequestManager != null) {
            RequestPreCheck entryQueuePrecheck = mRequestManager.preCheck(201);
            // 预请求校验不通过不需要请求
            if (entryQueuePrecheck.requestAllow) {
                mRequestManager.getCloudService(1, 0);
                CountlyUtil.recordEvent("12019");
            } else {
                String cid = getCid();
                String errorCode = "100201005";
                if (!TextUtils.isEmpty(cid)) {
                    errorCode = errorCode + "-" + cid;
                }
                String preCheckTips = errorCode + "[enryQueue failed, cause: " + entryQueuePrecheck.msg + "]";
                this.callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", preCheckTips), 29);
                CountlyUtil.recordErrorEvent(preCheckTips);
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

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }


    /**
     * Each kind cancels its pending instance before a new one is created and started; other values
     * do nothing. Only TimeOutTask keeps rootCause.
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
     * null is ignored. Cancelling a WaitOperationFive, directly or through cleanTimer, forgets
     * both operation flags, so a later operation 62 is handled again.
     */
    public void cancelTimer(CountDownTimer timer) {
        if (timer == null) {
            return;
        }
        if (timer instanceof WaitOperationFive) {
            isOperationStreamUrlReceived = false;
            isOperationStreamUrlPreReceived = false;
        }
        timer.cancel();
    }

    @Override
    public ArrayList getNetText() {
        if (this.mRequestManager != null) {
            return this.mRequestManager.getNetText();
        } else {
            return null;
        }
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if (mRequestManager == null || FrameNetDelayInfo.getInstance().getClockDiffTime() == 0) {
            return null;
        }
        FrameDelayInfo frameDelayInfo = ccallJava.getFrameDelayInfoNow();
        LogUtils.d(TAG, "frameDelayInfo :" + frameDelayInfo);
        VideoDelayInfo videoDelayInfo = new RtmpVideoDelayInfo(frameDelayInfo);
        if (mFPSPeriod > 0) {
            videoDelayInfo.setVideoFps(mPlayerFPS / mFPSPeriod);
        }

        if (mBandWidthPeriod > 0) {
            videoDelayInfo.setBitRate(mPlayerBitRate / mBandWidthPeriod);
        }
        ((RtmpVideoDelayInfo) videoDelayInfo).setDecodeType(decodeType);
        return videoDelayInfo;
    }

    @Override
    public VideoDelayInfo getReportDelayInfo() {
        if (videoViewDelayReportManager == null) {
            return null;
        }
        return videoViewDelayReportManager.getReportDelayInfo();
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
    public void setLoadingShow(boolean mLodingShow) {
        this.mLodingShow = mLodingShow;
    }

    @Override
    public void setPlayerState(int state) {
        mPlayerState = state;
    }

    @Override
    public int getVideoLatency() {
        if (!isPlaying() || FrameNetDelayInfo.getInstance().getClockDiffTime() == 0) {
            return 0;
        }
        int netDelay = 0;
        if (videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null) {
            netDelay = videoViewDelayReportManager.getReportDelayInfo().getNetDelay();
        }
        return Math.max(0, netDelay);
    }

    @Override
    public void reportFinishInfo(int finishCode, String cid, String pkgName,
                                 String appChannel, String appVersion, String imei, String deviceId, String gameId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("finishCode", finishCode);
        jsonObject.put("cid", cid);
        jsonObject.put("pkgName", pkgName);
        jsonObject.put("appChannel", appChannel);
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("imei", imei);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("gameId", gameId);
        if (finishCode != 0
                && null != cloudPlayInfo) {
            jsonObject.put("statusCode", cloudPlayInfo.toStatusCode());
        }
        String onLineTimeData = jsonObject.toJSONString();
        CountlyUtil.recordEvent("15000", onLineTimeData);
    }

    @Override
    public String getCloudPlayStatusCode() {
        if (null != cloudPlayInfo) {
            return cloudPlayInfo.toStatusCode();
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,return empty");
            return "";
        }
    }


    /**
     * Values outside (0, 1] leave the brightness to the system.
     */
    private void sendScreenBrightness() {
        if (Constants.SCREEN_BRIGHTNESS > 0 && Constants.SCREEN_BRIGHTNESS <= 1) {
            Message msg = Message.obtain();
            msg.what = MSG_SET_SCREEN_BRIGHTNESS;
            msg.obj = Constants.SCREEN_BRIGHTNESS;
            mHmcpHandler.sendMessage(msg);
        }
    }

    /**
     * 获取屏幕亮度
     */
    public float getScreenBrightness(Activity activity) {
        // The system value runs from 0 to 255 and is scaled to [0, 1], so 128 gives about 0.502; a
        // failed read returns 0.
        int screenBrightness = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            screenBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            LogUtils.i(TAG, "setLight.screenBrightness = " + screenBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenBrightness * 1 / 255.0F;
    }


    @Override
    public void setScreenOrientationForKeyboard(ScreenOrientation finalOrientation) {
        if (mHmScreenMonitor != null && mHmScreenMonitor.isEnable()) {
            LogUtils.d(HmScreenMonitor.TAG, "screen orientation change is enable, don`t need to change screen orientation for keyboard");
            return;
        }

        if (finalOrientation == mOrientation) {
            LogUtils.i(TAG, "====键盘方向====不变:" + finalOrientation);
            return;
        } else {

            LogUtils.i(TAG, "====键盘方向====更改:" + finalOrientation);
            CountlyUtil.recordEvent("13424", "orientation to change:" + finalOrientation);
            SoftKeyBoardListener.clearVisibleHeight();
            if (finalOrientation == ScreenOrientation.PORTRAIT) {
                mOrientation = ScreenOrientation.PORTRAIT;
                mRenderView.setVideoRotation(90);
                // mAttachContext is used when it is an Activity; otherwise getContext must be one.
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    ((Activity) (getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                mOrientation = ScreenOrientation.LANDSCAPE;
                mRenderView.setVideoRotation(0);
                if (mAttachContext instanceof Activity) {
                    ((Activity) mAttachContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    ((Activity) (getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
            LogUtils.i(TAG, "====键盘方向====更改:" + finalOrientation + ",横竖屏切换：代码执行完成;");
            postDelayed(() -> reportOrientationChanged(), 50);
        }
    }

    private void reportOrientationChanged() {
        // Reads the rotation the system actually applied and records it, or records an error when
        // it maps to no orientation.
        int rotation = Utils.getSysOrientationRotation(mAttachContext == null ? mAppContext : mAttachContext);
        ScreenOrientation convertOrientation = getConvertOrientation(rotation);
        if (convertOrientation != null) {
            boolean portrait = convertOrientation == ScreenOrientation.PORTRAIT;
            String info = "after orientation changed, the activity orientation is: " +
                    (portrait ? "PORTRAIT" : "LANDSCAPE");
            CountlyUtil.recordEvent("13424", info);
            LogUtils.d(TAG, info);
        } else {
            CountlyUtil.recordErrorEvent("get OS orientation error, OS rotation = " + rotation);
        }
    }

    /**
     * The listener is called only for a device that differs from the last one reported.
     */
    public void sendInputDevice(int inputDevice, int operationType) {
        LogUtils.d(TAG, "sendInputDevice: " + inputDevice + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        if (mCurrentInputDevice != inputDevice) {
            if (mListener != null) {
                mListener.onInputDevice(inputDevice, operationType);
                mCurrentInputDevice = inputDevice;
            }
        }
    }

    @Override
    public void startRecord() {
        if(mRecordResult == null){
            return;
        }
        if ( mRecordResult.getParm() == null) {
            return;
        }
        startRecord(mRecordResult);
    }

    @Override
    public void disconnectWSTest() {
        if(mWebSocketManager != null){
            // 断开真正的连接
            mWebSocketManager.disconnect2Instance();

            // 修改一个无效的地址
            mVInputUrl += "abc";

            // 连接无效的地址
            connect2Instance(mVInputUrl);
        }


    }

    @Override
    public String getStreamingDomain(){
        if (!TextUtils.isEmpty(mVideoUrl)){
            try {
                Uri uri = Uri.parse(mVideoUrl);
                return uri.getHost();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener){
        this.mOnStreamTypeChangeListener = listener;
    }

    @Override
    public void changeStreamType(int apkType, PlayStreamPayloadData playData){
        if( null != mRequestManager){
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.type = "WEBRTC";
            switchStreamTypeData.apkType =  apkType;
            switchStreamTypeData.playData = playData;

            CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();
            cloudPlayInfo.syncStatus(IjkVideoView.cloudPlayInfo);
            switchStreamTypeData.cloudPlayInfo = cloudPlayInfo;
            switchStreamTypeData.clientImeType = mClientImeType;
            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
        }
    }

    @Override
    public void setChangeStreamStatus(boolean isChangeStreamType) {
        this.isChangeStreamType = isChangeStreamType;
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        if(null != switchStreamTypeData
                && null != switchStreamTypeData.cloudPlayInfo
                && null != cloudPlayInfo){
            cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
        }
    }

    @Override
    public void releaseNotStop() {
        mPlayerState = STATE_GAME_OVER;
        if(cloudPlayInfo != null){
            cloudPlayInfo.reset();
        }
        cancelRefreshStokenTask();
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
    }

    /**
     * A joystick already attached when the input socket connects is announced at once.
     */
    public void onInstanceConnected() {
        if (joyStickInsert()) {
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
    }

    /**
     * True when any input device the system lists has the joystick source.
     */
    public boolean joyStickInsert() {
        InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] inputDeviceIds = inputManager.getInputDeviceIds();
        for (int i = 0; i < inputDeviceIds.length; i++) {
            InputDevice inputDevice = inputManager.getInputDevice(inputDeviceIds[i]);
            if (isJoystick(inputDevice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All joystick source bits must be present.
     */
    public boolean isJoystick(InputDevice inputDev) {
        if (inputDev == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + inputDev.getName() + ", source: " + inputDev.getSources());
        return (inputDev.getSources() & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK;
    }

    /**
     * Matches listed vendor and product pairs or any USB device with a HID-class interface.
     */
    public boolean hidDeviceInsert() {
        UsbManager mUsbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (isGamePad(device)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode() + "\n event: " +
                event.getKeyCharacterMap() + "\n characters: " + event.getCharacters() + "\n unicode: " +
                event.getUnicodeChar() + "\n source: " + event.getSource() + "\n string: " + event.toString() +
                "\n scan: " + event.getScanCode() + "\n number: " + event.getNumber());
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            if (!gamepadEventDetected) {
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }
            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, ACTION_DOWN_TYPE);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = false;
            }
            if (interceptKey(keyCode)) {
                return false;
            }

            int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if(keyCodeToSend != 0){
                sendKeyboardEvent("keyDown",keyCodeToSend);
            }else {
                sendKeyboardEvent("1",KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }
            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, ACTION_UP_TYPE);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }
            if (interceptKey(keyCode))
                return false;

            int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (passKey != 0) {
                sendKeyboardEvent("keyUp", passKey);
            } else {
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }
        return false;
    }

    /**
     * Valid only with payload data and non-empty video, audio and input URLs.
     */
    private boolean isRtmpValidate(PlayStreamPayload playStreamPayload) {
        if (playStreamPayload == null) {
            return false;
        }
        PlayStreamPayloadData dataBean = playStreamPayload.data;
        if (dataBean == null) {
            return false;
        }
        if (TextUtils.isEmpty(dataBean.videoUrl) || TextUtils.isEmpty(dataBean.audioUrl) || TextUtils.isEmpty(dataBean.inputUrl)) {
            return false;
        }
        return true;
    }

    /**
     * 方向键处理
     *
     * @param mapKey 方向键
     */
    public void processDpadInput(int keycode, int mapKey) {

    }

    /**
     * 方向键 延时
     *
     * @param keyCode
     * @param coord
     */
    public void startDpadTimer(int keyCode, PointCoord coord) {
        // At most one timer runs: 80 ms with 20 ms ticks, each tick moving a quarter radius
        // further out, up to four.
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            dpadtimer = new DpadTimer(80 * 1, 20, keyCode, coord);
            dpadtimer.start();
        }
    }

    /**
     * Cancels and forgets the direction timer so startDpadTimer can create a new one.
     */
    public void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }


    /**
     * True when the text was handed to the socket manager, which is what gamepadEventDetected
     * records; delivery is not confirmed.
     */
    public boolean sendMessageToInstance(String eventContent) {
        if ("startGamePad:".equals(eventContent)) {
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            return true;
        } else {
            return false;
        }
    }


    /**
     * The mapping format decides the handler: processKey for the old object, processKey2 for the
     * keyed map.
     */
    public void mappingProcessKey(KeyEvent event, int actionType) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event, actionType);//旧版数据
        } else {
            processKey2(event, actionType);//新版数据
        }
    }

    /**
     * * if cached mode button map event, then send key up at accordance
     *
     * @param event
     * @return
     */
    public boolean processKey(KeyEvent event, int actionType) {
        // Auto-repeats (repeat count above 0) are ignored. The fn key only tracks mFnDown; other
        // keys send their mapped touch and cache its release, and unmapped keys return false.
        if (event.getRepeatCount() == 0 && mCurrentButtonMappings != null) {
            int keycode = event.getKeyCode();

            // fn key
            if (mCurrentButtonMappings.buttonFn == keycode) {
                if (actionType == ACTION_DOWN_TYPE) {
                    mFnDown = true;
                } else {
                    mFnDown = false;
                }
                return true;
            }
            PointCoord coord = getMapPointCoord(keycode);
            if (coord == null)
                return false;

            // Without a right stick the first held mapped button becomes the emulated stick; its
            // release is sent at the shifted point.
            if (mTrackBallR == null) {
                if (actionType == ACTION_DOWN_TYPE) {
                    if (mTrackBallRZ.keyCode == 0) {
                        mTrackBallRZ.oX = coord.x;
                        mTrackBallRZ.oY = coord.y;
                        mTrackBallRZ.x = coord.x;
                        mTrackBallRZ.y = coord.y;
                        mTrackBallRZ.keyCode = keycode;
                    }
                } else if (actionType == ACTION_UP_TYPE) {
                    if (mTrackBallRZ.keyCode == keycode) {
                        mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                        cacheModeMapEvent(actionType, mTrackBallRZ.x, mTrackBallRZ.y, null);
                        return true;
                    }
                }
            }

            boolean ok = sendMotionEvent(actionType, coord);
            if (ok) {
                cacheModeMapEvent(actionType, coord.x, coord.y, null);
            }
            return ok;
        } else
            return false;
    }

    /**
     * 单一键 原有的逻辑
     *
     * @param keycode
     * @return
     */
    public PointCoord getMapPointCoord(int keycode) {
        // 994 to 997 are the codes mappingProcessDpad produces for right, left, down and up.
        PointCoord coord = null;
        switch (keycode) {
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
            case KeyEvent.KEYCODE_BUTTON_L2:
                coord = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                coord = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                coord = mCurrentButtonMappings.buttonR1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                coord = mCurrentButtonMappings.buttonR2;
                break;
            case 997:
                coord = mCurrentButtonMappings.buttonUp;
                break;
            case 996:
                coord = mCurrentButtonMappings.buttonDown;
                break;
            case 995:
                coord = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                coord = mCurrentButtonMappings.buttonRight;
                break;
        }
        return coord;
    }

    /**
     * 判断是否有新的数据格式  数据为null or 数据为空
     */
    public boolean MappingEventMapIsEmpty() {
        // True when there is no keyed mapping, null or empty.
        if (mappingEventMap == null || mappingEventMap.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The coordinate key is the two floats joined, e.g. 0.5 and 0.25 give "0.50.25". Plain touches
     * store their ready release command; stick and direction touches, matched by identity, store
     * the key under their name. Up removes the entry.
     */
    public void cacheModeMapEvent(int actionType, float x, float y, PointCoord coord) {
        String field = x + "" + y;
        if (actionType == ACTION_DOWN_TYPE) {
            if (coord == null) {
                String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", ACTION_UP_TYPE, x, y);
                mapModeEventMap.put(field, eventContent);
            } else {
                if (coord == buttonDirection) {
                    mapModeEventMap.put("dpadDirection", field);
                } else if (coord == mTrackBallL) {
                    mapModeEventMap.put("trackBallL", field);
                } else if (coord == mTrackBallR) {
                    mapModeEventMap.put("trackBallR", field);
                }
            }
        } else if (actionType == ACTION_UP_TYPE) {
            if (coord == null) {
                mapModeEventMap.remove(field);
            } else {
                if (coord == buttonDirection) {
                    mapModeEventMap.remove("dpadDirection");
                } else if (coord == mTrackBallL) {
                    mapModeEventMap.remove("trackBallL");
                } else if (coord == mTrackBallR) {
                    mapModeEventMap.remove("trackBallR");
                }
            }
        }
    }

    /**
     * Caches a ready release command under the key code on down and drops it on up.
     */
    public void cacheModeMapEvent2(int actionType, float x, float y, int keycode) {
        if (actionType == ACTION_DOWN_TYPE) {
            String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", ACTION_UP_TYPE, x, y);
            mapFnModeEventMap.put(keycode, eventContent);
        } else if (actionType == ACTION_UP_TYPE) {
            mapFnModeEventMap.remove(keycode);
        }
    }

    /**
     * New-format handler; always returns false. Fn keys only update fnList and mFnDown. A down
     * with fn held tries fn combinations newest first and falls back to the plain mapping when
     * none was sent; tracks go to sendMorePointEvent; an up releases every cached touch of that
     * key.
     */
    public boolean processKey2(KeyEvent event, int actionType) {


        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keycode = event.getKeyCode();
            boolean isKeyRemove = false;
            PointCoord coord = mappingEventMap.get(keycode);
            if (coord == null)
                return false;


            if (coord.isFn) {
                //fn key
                if (actionType == ACTION_DOWN_TYPE) {
                    mFnDown = true;
                    fnList.add(keycode);
                } else {
                    // the released fn key is removed wherever it sits in the list
                    int fnIndex = fnList.indexOf(keycode);
                    if (fnIndex >= 0) {
                        fnList.remove(fnIndex);
                        cleanFnModeMapEvent(keycode, true);
                    }
                    if (fnList.isEmpty()) {
                        mFnDown = false;
                    }
                }

                return false;
            } else {

                if (actionType == ACTION_DOWN_TYPE) {
                    if (mFnDown) {
                        // With fn key 102 held and key 96 pressed the combination key is 96 + 102
                        // * 1000 = 102096.
                        for (int i = fnList.size(); i > 0; i--) {
                            int fnKey = keycode + fnList.get(i - 1) * 1000;
                            if (mappingEventMap.containsKey(fnKey)) {
                                coord = mappingEventMap.get(fnKey);
                                if (!(coord == null)) {
                                    List<PointCoord2> list = coord.pointList;
                                    if (list != null && list.size() > 0) {
                                        if (!morePointIsRun) {
                                            sendMorePointEvent(coord, actionType);
                                            continue;
                                        }
                                    }
                                }
                                if (morePointIsRun) {
                                    continue;
                                }
                                sendMappingEvent(coord, actionType, fnKey);
                                isKeyRemove = true;
                            }
                        }

                        if (!isKeyRemove && !morePointIsRun) {
                            sendMappingEvent(coord, actionType, keycode);
                        }
                    } else {
                        List<PointCoord2> list = coord.pointList;
                        if (list != null && list.size() > 0) {
                            if (!morePointIsRun) {
                                sendMorePointEvent(coord, actionType);
                            }
                        } else {
                            if (morePointIsRun) {
                                return false;
                            }
                            // The mapping's own keyCode names the cached release.
                            sendMappingEvent(coord, actionType, coord.keyCode);
                        }
                    }

                } else {
                    if (morePointIsRun) {
                        return false;
                    }
                    // Lifting releases every cached entry whose code ends in this key's three
                    // digits, so both 96 and 102096 go up for key 96.
                    cleanFnModeMapEvent(keycode, false);


                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the key code and the zero repeat count of the built event are read, so its action
     * argument has no effect.
     */
    public void processKey2(int keycode, int actionType) {
        KeyEvent event = new KeyEvent(actionType, keycode);
        processKey2(event, actionType);
    }

    /**
     * A down flushes every pending mapped touch first, so the track starts with no finger held,
     * then plays it on a new thread.
     */
    public boolean sendMorePointEvent(PointCoord coord, int actionType) {
        boolean ok = false;
        if (actionType == ACTION_DOWN_TYPE) {
            setMorePointIsRun(true);

            for (String key : mapModeEventMap.keySet()) {
                clearMapModeEvent(key);
            }
            mapModeEventMap.clear();

            for (int key : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(key);
            }
            mapFnModeEventMap.clear();
            MorePointThread morePointThread = new MorePointThread(coord);
            morePointThread.start();
        }
        return ok;
    }

    /**
     * Named entries send a move and a lift at the stick or direction point; morePointMove holds
     * "x,y" text placed into both commands; any other key holds a ready release command.
     */
    public void clearMapModeEvent(String field) {
        if ("dpadDirection".equals(field)) {
            sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint);
            sendMotionEvent(ACTION_UP_TYPE, dpadPoint);
        } else if ("trackBallL".equals(field)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallL);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
        } else if ("trackBallR".equals(field)) {
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
        } else if ("trackBallRMove".equals(field)) {//右轮盘
            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
        } else if ("morePointMove".equals(field)) {
            String eventContent = String.format(Locale.US, "mouse:%d:%s", ACTION_MOVE_TYPE, mapModeEventMap.get(field));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            String upEventContent = String.format(Locale.US, "mouse:%d:%s", ACTION_UP_TYPE, mapModeEventMap.get(field));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, upEventContent);

        } else {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(field));

        }
    }

    public void setMorePointIsRun(boolean morePointIsRun) {
        this.morePointIsRun = morePointIsRun;
    }


    /**
     * Collects cached codes whose last three digits equal keycode and lifts each through
     * sendMappingEvent.
     */
    public void cleanFnModeMapEvent(int keycode, boolean isfn) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isfn);
        ArrayList<Integer> someOne = new ArrayList<>();
        for (int keyNew : mapFnModeEventMap.keySet()) {
            int keyOld = isfn ? keyNew / 1000 : keyNew % 1000;
            if (keycode == keyOld && !isfn) {
                someOne.add(keyNew);
            }
        }
        if (someOne.size() < 1) {
            return;
        }
        for (int key:someOne){
            sendMappingEvent(mappingEventMap.get(key), ACTION_UP_TYPE, key);
        }
    }


    /**
     * Sends the mapped touch and caches its release under keyCode; without a right stick the
     * emulated stick is handled as in processKey. Returns false for a null coord.
     */
    public boolean sendMappingEvent(PointCoord coord, int keyAction, int keyCode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + keyCode + " coord: " + coord + " actionType" + keyAction + " mTrackBallR==null：" + (mTrackBallR == null));
        if (coord == null)
            return false;
        if (mTrackBallR == null) {
            if (keyAction == ACTION_DOWN_TYPE) {
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = coord.x;
                    mTrackBallRZ.y = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (keyAction == ACTION_UP_TYPE) {
                if (mTrackBallRZ.keyCode == coord.keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(keyAction, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(keyAction, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    cacheModeMapEvent2(keyAction, coord.x, coord.y, keyCode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }

        boolean ok = sendMotionEvent(keyAction, coord);
        if (ok && null != coord) {
            cacheModeMapEvent2(keyAction, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }

        return ok;
    }

    /**
     * coord must not be null; it is read without a check.
     */
    public boolean sendKeboardEvent(PointCoord coord, int keyAction, int keyCode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" + keyCode + " coord: " + coord + " actionType" + keyAction + " mTrackBallR==null：" + (mTrackBallR == null));
        boolean ok = sendMotionEvent(keyAction, coord);
        if (ok) {
            cacheModeMapEvent2(keyAction, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }

        return ok;
    }

    /**
     * Sends the cached release command for the code as it stands.
     */
    public void clearMapModeEvent2(int field) {
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(field));
    }

    /**
     * Copies the coordinates so clamping in sendMotionEvent leaves the mapping unchanged; false
     * for null.
     */
    public boolean sendMotionEvent(int action, PointCoord coord) {
        if (coord != null) {
            FPoint point = new FPoint(coord.x, coord.y);
            sendMotionEvent(action, point);
            return true;
        }
        return false;
    }

    public boolean isGamePad(UsbDevice dev) {
        // first check VendorId/ProductId
        for (GamePadId game : __GAME_PAD_LIST) {
            if (game.vendorId == dev.getVendorId() && game.productId == dev.getProductId())
                return true;
        }

        // search thru interfaces
        for (int i = 0; i < dev.getInterfaceCount(); i++) {
            UsbInterface ptr = dev.getInterface(i);
            if (ptr.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return true;
            }
        }

        return false;
    }

    /**
     * Process MotionEvent.
     *
     * @param event
     * @return
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Mouse sources report the key-mouse device. While a track runs nothing more is handled.
        // Joystick moves announce the gamepad once, report it and process every batched history
        // sample before the current one.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {

            sendInputDevice(INPUT_DEVICE_KEY_MOUSE, INPUT_DEVICE_OPERATION_TYPE_BUTTON);
        }
        if (morePointIsRun) {
            return false;
        }
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }
            // 上报手柄输入法
            sendInputDevice(INPUT_DEVICE_GAMEPAD, INPUT_DEVICE_OPERATION_TYPE_BUTTON);
            // Process all historical movement samples in the batch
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
     * Reads six centered axes for one sample; MAP mode turns sticks and hat into touches, NONE
     * mode sends the changed raw values.
     */
    public void processJoystickInput(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) {
            return;
        }
        // Calculate interesting things about the joystick position.
        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float hatX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float hatY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            String eventContent = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + eventContent);
            if (mTrackBallL != null) {
                // Left stick: leaving center presses at the stick center (state 0 to 1); returning
                // to center moves back there and leaves the lift to TrackBallTask (state 2).
                if (x == 0 && y == 0) {
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallL);
                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + eventContent);
                        cancelTimer(mTrackBallTask);
                        if (mAxisStatus == 0) {
                            sendMotionEvent(ACTION_DOWN_TYPE, mTrackBallL);
                            cacheModeMapEvent(ACTION_DOWN_TYPE, 0.0F, 0.0F, mTrackBallL);
                        }
                        mAxisStatus = 1;
                        if (!TrackBallUtil.distencePC(x, y)) {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);
                        }
                        // In portrait the axes are rotated: with center (0.2, 0.7), rx 0.1, ry
                        // 0.18 and full right deflection (x 1, y 0), portrait gives (0.2, 0.52)
                        // and landscape (0.3, 0.7).
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallL.x + mTrackBallL.rx * y, mTrackBallL.y - mTrackBallL.ry * x));
                        } else {
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallL.x + mTrackBallL.rx * x, mTrackBallL.y + mTrackBallL.ry * y));
                        }

                    } else {
                        if (!TrackBallUtil.distencePC(x, y)) {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);
                        }
                        sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallL.x + mTrackBallL.rx * x, mTrackBallL.y + mTrackBallL.ry * y));
                    }

                }
            }
            // Right stick: without a move speed the touch sits at center plus radius times
            // deflection; with one the move thread drags it.
            if (mTrackBallR != null) {
                if (z == 0 && rz == 0) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(ACTION_MOVE_TYPE, mTrackBallR);
                            sendMotionEvent(ACTION_UP_TYPE, mTrackBallR);
                            cacheModeMapEvent(ACTION_UP_TYPE, 0, 0, mTrackBallR);
                        } else {
                            sendTrackBallRMove(false, z, rz);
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
                            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(mTrackBallR.x + mTrackBallR.rx * z, mTrackBallR.y + mTrackBallR.ry * rz));
                        }
                    }
                }
            }
            // Emulated right stick: the held button's touch moves from its origin by 0.06 * z and
            // 0.11 * rz, so a full deflection of z moves it 0.06 to the side.
            if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0) {
                if (rz != 0 || z != 0) {
                    if (!TrackBallUtil.distencePC(z, rz)) {
                        String[] pointSt = TrackBallUtil.getPCdistence(z, rz);
                        z = Float.parseFloat(pointSt[0]);
                        rz = Float.parseFloat(pointSt[1]);
                    }
                    float rzX = mTrackBallRZ.x = mTrackBallRZ.oX + 0.06f * z;
                    float rzY = mTrackBallRZ.y = mTrackBallRZ.oY + 0.11f * rz;
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(rzX, rzY));
                }
            }
            mappingProcessDpad(hatX, hatY);
        } else if (mCurrentInputMode == GAMEPAD_MODE_NONE) {
            // NONE mode needs a socket manager; "gamePad:MOVE_EVENT:x:y:z:rz" goes out only when a
            // stick value changed.
            if (mWebSocketManager == null) {
                return;
            }
            boolean isChange = false;
            boolean rightStickChanged = false;
            if (mLastX != x) {
                mLastX = x;
                isChange = true;
            }
            if (mLastY != y) {
                mLastY = y;
                isChange = true;
            }
            if (mLastZ != z) {
                mLastZ = z;
                rightStickChanged = true;
            }
            if (mLastRZ != rz) {
                mLastRZ = rz;
                rightStickChanged = true;
            }
            if (isChange || rightStickChanged) {
                String eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, z, rz);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                // downEventMap marks an off-center stick with a command that zeroes that stick
                // while keeping the other's values.
                if (isChange) {
                    if ((x == 0) && (y == 0)) {
                        downEventMap.remove("gamePadTrackBallL");
                    } else {
                        String value = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0f, 0f, z, rz);
                        downEventMap.put("gamePadTrackBallL", value);
                    }
                }
                if (rightStickChanged) {
                    if ((z == 0) && (rz == 0)) {
                        downEventMap.remove("gamePadTrackBallR");
                    } else {
                        String value = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0f, 0f);
                        downEventMap.put("gamePadTrackBallR", value);
                    }
                }
            }

            isChange = false;
            if (mLastHatX != hatX) {
                mLastHatX = hatX;
                isChange = true;
            }

            if (mLastHatY != hatY) {
                mLastHatY = hatY;
                isChange = true;
            }
            // A hat change sends both axes; a centered hat removes its mark.
            if (isChange) {
                String eventContent = "";
                eventContent = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);

                eventContent = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);

                if ((hatY == 0) && (hatX == 0)) {
                    downEventMap.remove("gamePadABS");
                } else {
                    downEventMap.put("gamePadABS", "");
                }

            }
        }
    }

    /**
     * Above 0.5 counts as pressed, and vertical wins when both are: hatX 1 with hatY -1 gives up.
     * The previous direction is lifted before a new one is pressed.
     */
    public void mappingProcessDpad(float hatX, float hatY) {
        int processPointCode = 0;
        if (TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord coord = null;
            if (hatX > 0.5) {
                coord = mCurrentButtonMappings.buttonRight;
            } else if (hatX < -0.5) {
                coord = mCurrentButtonMappings.buttonLeft;
            }
            if (hatY > 0.5) {
                coord = mCurrentButtonMappings.buttonDown;
            } else if (hatY < -0.5) {
                coord = mCurrentButtonMappings.buttonUp;
            }
            if (coord != null) {
                if (mHatCoord != null) {
                    sendMotionEvent(ACTION_UP_TYPE, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(ACTION_DOWN_TYPE, coord);
                mHatCoord = coord;
            } else {
                if (mHatCoord != null) {
                    sendMotionEvent(ACTION_UP_TYPE, mHatCoord);
                    mHatCoord = null;
                }
            }
        } else {
            if (hatX > 0.5) {
                processPointCode = 994;
            } else if (hatX < -0.5) {
                processPointCode = 995;
            }
            if (hatY > 0.5) {
                processPointCode = 996;
            } else if (hatY < -0.5) {
                processPointCode = 997;
            }
            if (processPointCode != 0) {
                if (pointCode != 0) {
                    processKey2(pointCode, ACTION_UP_TYPE);
                    pointCode = 0;
                }
                processKey2(processPointCode, ACTION_DOWN_TYPE);
                pointCode = processPointCode;
            } else {
                if (pointCode != 0) {
                    processKey2(pointCode, ACTION_UP_TYPE);
                    pointCode = 0;
                }
            }
        }
    }

    /**
     * The first move starts the thread from the right stick center; later moves only change its
     * speed, and a stop lets the thread end and lift.
     */
    public void sendTrackBallRMove(boolean isMove, float z, float rz) {
        if (isMove) {
            //如果 未初始化线程
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(z, rz);
                moveThread.start();
            } else {
                moveThread.setMoveSp(z, rz);
            }
        } else {
            //如果 需要结束或者线程正在运行
            if (moveThread != null) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    /**
     * Values inside the flat zone count as 0: with flat 0.05 a reading of 0.03 gives 0 and 0.3
     * stays 0.3. Without a motion range the raw current value is returned; historyPos -1 reads the
     * current sample.
     */
    public static float getCenteredAxis(MotionEvent event, InputDevice device,
                                        int axis, int historyPos) {
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value = historyPos < 0 ? event.getAxisValue(axis) :
                    event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }

    /**
     * A failure also reports callback 40 and resets the play state before the listener hears it.
     */
    private void getContronResult(boolean result, String error) {
        if (!result) {
            controlFailed(error);
        }
        if (mOnContronListener != null) {
            mOnContronListener.contronResult(result, error);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        boolean isMigu = "migu".equals("master");
        if (isMigu) {
            LogUtils.d(TAG, "migu draw circle stay bottom_left of background");
            paint.setAntiAlias(true);           //设置画笔为抗锯齿
            paint.setColor(Color.GRAY);            //设置画笔颜色
            paint.setStrokeWidth(1f);           //线宽
            paint.setStyle(Paint.Style.FILL);   //实心效果

            Point point = new Point();
            ConfigUtil.getScreenSize(getContext(), point);
            int x = 300, y = 300;
            if (mOrientation == ScreenOrientation.LANDSCAPE) {
                x = point.x / point.y * 300;
            } else {
                y = point.y / point.x * 300;
            }

            canvas.drawCircle(x, point.y / 2 + y, 1, paint);    //画圆圈座标系
        }
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }

    /**
     * 控制链路被释放
     */
    private void controlLost(PlayStreamPayload playStreamPayload) {
        // Scene 2 marks the loss; the stream stops with state 5 and the cached cid and timers are
        // cleared.
        addScene(2L);
        if (null != mOnContronListener) {
            mOnContronListener.contronLost();
        }
        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

    /**
     * Reports callback 40 with the message, resets the shared play info and leaves state 0.
     */
    private void controlFailed(String errMsg) {
        object = new JSONObject();
        try {
            object.put("errorMessage", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(StatusCallbackUtil.getCallbackData(40, object.toString()));
        CloudPlayInfo playInfo = IjkVideoView.cloudPlayInfo;
        if (playInfo != null) {
            playInfo.reset();
        }
        setPlayerState(0);
        onStopInternal();
    }

    /**
     * Shared teardown after losing or failing control: sockets, input-method switch (code 1003),
     * latency reports, timers, input method, recording and the cid cache.
     */
    private void onStopInternal() {
        resetState();
        disconnectWebSocket();
        // 停止获取切换输入法信息的定时器，并且回调
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "control lost";
            result.reportMessage = "control lost";
            switchIMECallback(result);
        }
        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("control lost");
        }
        stopReportClockDiffLatency();
        cleanTimer();
        // 隐藏输入法
        mHmIMEManager.hideInput();
        //停止录屏
        RecordHelper.getsInstance().stop();

        // 控制链路断开后取消定时器
        CountDownUtil.cancel("cidCacheTimer");

        // 控制链路断开后，清空缓存的cid
        cleanCidForControlLost();
    }

    /**
     * sdkDisplayInfo JSON text wins over idcId and idcName; text that does not parse sends {}.
     */
    private void callbackSdkDisplayInfo(PlayStreamPayloadData playData) {
        if ((!TextUtils.isEmpty(playData.idcId) && !TextUtils.isEmpty(playData.idcName))
                || (playData.sdkDisplayInfo != null)) {
            JSONObject object = new JSONObject();
            try {
                if (playData.sdkDisplayInfo != null) {
                    object = new JSONObject(playData.sdkDisplayInfo);
                } else {
                    object.put("idcId", playData.idcId);
                    object.put("idcName", playData.idcName);
                }
            } catch (JSONException e) {

            }
            UiMessageSend(StatusCallbackUtil.getCallbackData(44, object.toString()));
        }
    }

    /**
     * Drags a touch from the right-stick center every 80 ms by moveSpeed times deflection. At an
     * edge it lifts, presses again at the center and continues: from (0.8, 0.5) with speed 0.04
     * and full right deflection, x reaches 1.0 on the fifth step and restarts at 0.84.
     */
    public class TrackBallRMoveThread extends Thread {
        private float x, mx, y, my;
        private float z, rz;
        private boolean isSend = true;

        public TrackBallRMoveThread(float x, float y) {
            mx = x;
            my = y;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            super.run();
            // Recorded as pending so a starting track can lift it.
            mapModeEventMap.put("trackBallRMove", x + "" + y);
            while (isSend && !morePointIsRun) {
                x = chooseNo(x + moveSpeed * z);
                y = chooseNo(y + moveSpeed * rz);
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(this.x, this.y));
                    this.x = mx;
                    this.y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + this.x + " , " + this.y);
                    sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(this.x, this.y));
                    x = chooseNo(x + moveSpeed * z);
                    y = chooseNo(y + moveSpeed * rz);
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
                    sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                }
                try {
                    sleep(80L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
            // A track lifts the touch itself, so the final lift is skipped then.
            if (!morePointIsRun) {
                sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(x, y));
                sendMotionEvent(ACTION_UP_TYPE, new FPoint(x, y));
                mapModeEventMap.remove("trackBallRMove");
            }
        }

        /**
         * Portrait rotates: z takes the vertical deflection and rz the negated horizontal one.
         */
        public void setMoveSp(float spx, float spy) {
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                z = spy;
                rz = -spx;
            } else {
                z = spx;
                rz = spy;
            }
        }

        private float chooseNo(float value) {
            return Math.max(Math.min(value, 1f), 0.0f);
        }

        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }
    }

    /**
     * 摇杆轨迹拆分线程
     *
     */
    public class MorePointThread extends Thread {
        /**
         * Plays a recorded track: each point's keyType decides how to get from it to the next
         * point, and a final call with null ends it.
         */
        private PointCoord coord;
        private long clickTime = 50L; // up-->down点击时间
        private int moveTime = 18; // 调度时间
        private PointCoord2 hisPoint; // 上一次点
        private boolean isDown; // 是否处于按下状态

        public MorePointThread(PointCoord coord) {
            this.coord = coord;
        }

        @Override
        public void run() {
            super.run();
            try {
                for (PointCoord2 item : coord.pointList) {
                    // runTime 0 becomes 100 ms.
                    if (item.runTime == 0) {
                        item.runTime = 100; // 默认100ms
                    }
                    if (hisPoint != null) {
                        processMorePoint(item);
                    }
                    hisPoint = item;
                }
                processMorePoint(null);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void processMorePoint(PointCoord2 currentPoint) throws InterruptedException {
            // hisPoint is the earlier point and currentPoint the next one, null after the last.
            switch (hisPoint.keyType) {
                case 0:
                    reMovePoint();
                    break;
                case 1:
                    if (currentPoint == null) {
                        reMovePoint();
                        break;
                    }
                    if (!isDown) {
                        sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                        isDown = true;
                    }
                    pointMove(currentPoint);
                    break;
                case 2:
                    if (isDown) {
                        sendMotionEvent(ACTION_UP_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                    }
                    sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    Thread.sleep(hisPoint.runTime);
                    break;
                case 3:
                    if (currentPoint == null) {
                        reMovePoint();
                        break;
                    }
                    if (!isDown) {
                        sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                        isDown = true;
                    }
                    // 移动到终点后在终点再点击一次
                    pointMove(currentPoint);
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(currentPoint.x, currentPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    Thread.sleep(clickTime);
                    sendMotionEvent(ACTION_DOWN_TYPE, new FPoint(currentPoint.x, currentPoint.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(ACTION_UP_TYPE, new FPoint(currentPoint.x, currentPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
            }
        }

        /**
         * Lifts a held finger and clears morePointIsRun.
         */
        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(ACTION_UP_TYPE, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            setMorePointIsRun(false);
        }

        /**
         * Moves in 18 ms steps over runTime ms: from (0.2, 0.5) to (0.4, 0.5) in 100 ms, moves go
         * out at 0, 18, 36, 54, 72 and 90 ms, and a last one lands on (0.4, 0.5).
         */
        private void pointMove(PointCoord2 currentPoint) throws InterruptedException {
            int i = 0;
            float xs = (currentPoint.x - hisPoint.x) / hisPoint.runTime;
            float ys = (currentPoint.y - hisPoint.y) / hisPoint.runTime;
            while (i < hisPoint.runTime) {
                sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(hisPoint.x + i * xs, hisPoint.y + i * ys));
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                i = Math.min(i + moveTime, hisPoint.runTime);
                Thread.sleep(moveTime);
            }
            sendMotionEvent(ACTION_MOVE_TYPE, new FPoint(currentPoint.x, currentPoint.y));
            mapModeEventMap.put("morePointMove", currentPoint.x + "," + currentPoint.y);
        }
    }

    /**
     * 网络变化广播接收
     *
     *
     */
    public class HmNetworkBroadcastReceiver extends BroadcastReceiver {
        /**
         * Ignores broadcasts without a session.
         */
        private HmNetworkBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(mAppName)){
                LogUtils.d(TAG,"networkReceiver appName isEmpty -----");
                return;
            }
            // In the background only the network type is refreshed: a working network turns state
            // 4 back to 0 so a later restart replays, and a lost one pauses downloads.
            if (isBackground){
                getCurrentNetType();
                if(isNetworkOk){
                    if (null != mRequestManager && !mRequestManager.isStopPlay){
                        if (mPlayerState == 4){
                            mPlayerState = 0;
                        }
                    }
                }else {
                    pauseDownloadTask();
                }

                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager)
                        getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                LogUtils.e(TAG, "currentNetType = " + currentNetType);
                boolean toReplay = false;
                if (netInfo != null && netInfo.isAvailable()) {
                    int type = netInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    // Wi-Fi and mobile switches send callback 4 or 5 and a network scene; they do
                    // not replay.
                    if (type == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                        UiMessageSend(StatusCallbackUtil.getCallbackData(4, ""));
                        CountlyUtil.recordEvent("12018");
                        SendSceneState.networkCuts(mListener, NetWorkState.ISWIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE && currentNetType == ConnectivityManager.TYPE_WIFI) {
                        UiMessageSend(StatusCallbackUtil.getCallbackData(5, getMetaInfoByKey("tips_change_wifi_to_4g")));
                        CountlyUtil.recordEvent("12017");
                        SendSceneState.networkCuts(mListener, NetWorkState.NOTWIFI);
                    }
                    // 网络此前不可用时才重新申请，4g与wifi互切不需要
                    if (!isNetworkOk) {
                        toReplay = true;
                    }
                    if (toReplay) {
                        mHmcpHandler.sendEmptyMessage(MSG_HMCP_REPLAY);
                    }
                    if (currentNetType != type && mFileDownloadUtil != null) { // 网络切换时停止测速
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", "stop");
                            object.put("stopByApp", "0");
                            object.put("msg", "network change");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", object.toString());
                    }
                    currentNetType = type;
                    // update network info
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // 发送network not ok message
                    isNetworkOk = false;
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI==not ok");
                    pauseDownloadTask();
                    notifyNetworkChanged();
                    if (mFileDownloadUtil != null) {
                        mFileDownloadUtil.stopSpeedTest();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", "stop");
                            object.put("stopByApp", "0");
                            object.put("msg", "no network");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CountlyUtil.recordEvent("13704", object.toString());
                    }
                    SendSceneState.networkCuts(mListener, NetWorkState.NO_NETWORK);
                }
            }
        }
    }

    /**
     * 摇杆坐标变换
     */
    public class DpadTimer extends CountDownTimer {
        /**
         * Moves a direction touch outward on each tick.
         */
        private PointCoord coord;
        private int keycode;// 上下左右
        private int i = 0;

        /**
         * @param millisInFuture 总时长
         * @param countDownInterval 调用间隔
         */
        public DpadTimer(long millisInFuture, long countDownInterval, int keyCode, PointCoord coord) {
            super(millisInFuture, countDownInterval);
            // In portrait each direction is rotated a quarter turn before use.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                }
            }else {
                this.keycode = keyCode;
            }
            this.coord = coord;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The offset grows a quarter radius per tick and stops at four: with ry 0.2, up moves
            // by 0.05, 0.10, 0.15 and then 0.20.
            i++;
            i = Math.min(i,4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x, coord.y + (coord.ry * -0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x, coord.y + (coord.ry * 0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x + (coord.rx * -0.25f * i), coord.y));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    sendMotionEvent(ACTION_MOVE_TYPE, dpadPoint = new FPoint(coord.x + (coord.rx * 0.25f * i), coord.y));
                    break;
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * 超时任务
     */
    public class TimeOutTask extends CountDownTimer {

        /**
         * Fires when stream URLs or the session did not arrive in time.
         */
        private String rootCause = "";

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 调用间隔
         */
        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 调用间隔
         * @param rootCause         错误罪魁祸首
         */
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
            // 未获取控制权且未停止播放时重新申请，否则回调超时错误
            if (!isGetContron && !mRequestManager.isStopPlay) {
                mRequestManager.getReCloudServiceRequestV2();// 从云服务入口重新进入登录流程
            } else {
                String errorCode = "100099009";
                // A broken ping exchange changes the code to 100099099; a known cid is appended.
                if (null != cloudPlayInfo && !cloudPlayInfo.isPingPongNormal()) {
                    errorCode = "100099099";
                }
                // update error code
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode = errorCode + "-" + mRequestManager.getCloudId();
                }

                object = callbackHmcpError(new ErrorInfo()
                        .put("errorCode", errorCode)
                        .put("rootCause", rootCause)
                        .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_timeout)), 23);

                // The release runs on the main thread through what 222.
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
     * 从云服务登录-刷新stoken流程倒计时
     *
     *
     */
    public class RefreshStokenTask extends CountDownTimer {
        /**
         * Runs the refresh: nothing after game over, while paused or during a pooled restart;
         * otherwise all sockets close, status 8 goes out and the cloud service is requested again.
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
            // 游戏已结束则不刷新
            if (mPlayerState == STATE_GAME_OVER || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }
            if(isWaitStreamUrlPre()){
                String message = "refreshStoken cancel because pooled restart receive op4.5 but not receive op5";
                LogUtils.d(TAG, message);
                CountlyUtil.recordEvent("12200", message);
                return;
            }

            if (mRequestManager != null) {
                disconnectSocketIo(true, true, true);
                UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                mRequestManager.getCloudService(0, 1);
            }
        }
    }

    /**
     * 移动端调节音量
     */
    public class VolumeChangeReceiver extends BroadcastReceiver {

        /**
         * Reports music volume changes in the foreground while a session exists.
         */
        private VolumeChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG,"==volumeChangeReceiver-----");
            if (TextUtils.isEmpty(mAppName)){
                LogUtils.d(TAG,"==volumeChangeReceiver appName isEmpty -----");
                return;
            }
            if (isBackground){
                return;
            }
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                int soundInt = VolumeUtils.getCurrentMediaVolumeInt(context);
                if (currentVolume != soundInt) {
                    currentVolume = soundInt;
                    // Debounce: a new change replaces the pending report.
                    mHmcpHandler.removeMessages(MSG_VOLUME_SEND);
                    mHmcpHandler.sendEmptyMessageDelayed(MSG_VOLUME_SEND, 2000);
                }
            }

        }
    }
}
