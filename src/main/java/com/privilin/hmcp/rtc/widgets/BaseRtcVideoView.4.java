package com.privilin.hmcp.rtc.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import com.privilin.hmcp.HmcpManager;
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
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import org.webrtc.privilin.HmDCDevice;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;
import org.webrtc.privilin.HmDataChannelManager;
import org.webrtc.privilin.HmInput;

public class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public final String GAMEPAD_CONNECTED = "startGamePad:";
    public final String GAMEPAD_DISCONNECTED = "stopGamePad:";
    
    public final String GAMEPAD_STATUS_CONNECTED = "1";
    public final String GAMEPAD_STATUS_DISCONNECTED = "0";

    /** 按键映射模式 */
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";

    /** trackball in gamepad mode */
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";

    /** keyboard direction in smart mode */
    public final String CACHE_EVENT_KEYBOARD_DIRECTION = "keyboardDirection";

    /** measure gamepad's trackball in the touch motion. */
    public PointCoord mTrackBallL = null;
    public PointCoord mTrackBallR = null;
    /** gamepad trackball for right */
    public PointCoord mTrackBallRZ = new PointCoord();
    public PointCoord buttonDirection = null;
    /** 手柄按键映射表 */
    public ButtonMappings mCurrentButtonMappings;
    /** 当前正在使用的手柄按键映射模式 */
    public int mCurrentInputMode;

    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<String, String>();
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<Integer, String>();
    public ArrayList<Integer> fnList = new ArrayList<Integer>();
    /** right trackball can move in android system */
    public boolean mTrackBallRMove = false;
    /** right trackball move speed */
    public float moveSpeed = 0.04f;
    public boolean gamepadEventDetected = false;
    public boolean mFnDown = false;

    /**
     * keep current status of the trackball's motion values.
     */
    public int mAxisStatus = 0;
    public int mAxisStatusR = 0;
    public PointCoord mHatCoord = null;

    public int pointCode = 0;
    /** stored event points */
    private HashMap<Integer, FPoint> mHistoryPoints;
    public ButtonMappingUtil buttonMappingUtil;
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public String mappingVersion;
    public float mLastX = 0;
    public float mLastY = 0;
    public float mLastZ = 0;
    public float mLastRZ = 0;
    public float mLastHatX = 0;
    public float mLastHatY = 0;
    public String screenUrl;
    public String mVInputUrl;

    private boolean mIsAhead = false;
    public int curCloudServiceState = 0;
    public int mWsReconnectCount = 0;
    public String mResfreshStokenReasons = "";

    /** socket.io 重连次数 */
    public final int SAAS_WS_MAX_TIMES = 5;
    /** socket.io 重连延迟 */
    public final int SAAS_WS_DELAY = 2;
    /** codes for input device. */
    public int mCurrentInputDevice = 0;
    /**
     * the internet speed count.
     */
    public float mInternetSpeed = -1;

    /**
     * 标志当前是否分辨率自适应
     * */
    public int mSelfResolutionId = -1;

    private int mClockDiffUse = 0;


    private boolean SASS_SERVER_MAINTENANCE = false;
    private int currentNetType = -1;
    private float mSpeed = 0;
    public int SHOW_MOUSE_TIME = 500;
    public boolean morePointIsRun = false;


    public Paint paint = new Paint();

    private int streamWidth = 0;
    private int streamHeight = 0;
    public float mouseX = -1;
    public float mouseY = -1;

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

    private boolean mIsAllowCompatibleIPV6 = false;

    private boolean sendStopIMEOneShot = false;

    private float[] mCutOutsHeightPercent = new float[] { 0, 0 };

    private boolean isExchangeControl = false;

    public boolean isGetCloudServiceSuccess;

    private ELivingCapabilityStatus mLivingCapabilityStatus = ELivingCapabilityStatus.UNKNOWN;

    private TransferHelper mTransferHelper = null;

    private int currentVolume = -1;

    public BaseRtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
        initView(context);
        PingManager.getInstance().setContext(context.getApplicationContext());
        // Input mode starts at 1. initButtonMappings switches it to 4 when mappings are supplied.
        mCurrentInputMode = 1;
        initDCDeviceListener();
    }

    private void initDCDeviceListener(){
        HmDataChannelManager.getInstance().setHmOnDCDeviceStateChangeListener(new HmDataChannelManager.HmOnDCDeviceStateChangeListener() {
            @Override
            public void onAdd(HmDCDevice device) {
                Log.i(TAG, "BaseRtcVideoView onAdd Input Device");
                // Data-channel devices are handled only for RTC streams with the data channel
                // enabled. Otherwise the device is ignored.
                if(!HmcpManager.getInstance().isRtcStream() || !HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()){
                    return;
                }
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
                // Removal of an HmInput currently does nothing beyond the same guard checks.
                if(device instanceof HmInput){

                }
            }
        });
    }

    /**
     * An empty or null JSON string leaves the current input mode and mappings untouched. Otherwise
     * the mode switches to 4 (mapping) before parsing.
     */
    private void initButtonMappings(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // 切换为映射模式
        mCurrentInputMode = 4;
        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(jsonString);

        mappingVersion = buttonMappingUtil.getVersion();
        // With no version, the legacy ButtonMappings path is used. With a version, trackballs and
        // direction come from fixed event-map keys: 999 is left, 998 is right, 993 is direction.
        if (TextUtils.isEmpty(mappingVersion)) {
            ButtonMappings buttonMappings = buttonMappingUtil.getButtonMapping();
            setButtonMapping(buttonMappings);
        } else {
            mappingEventMap = buttonMappingUtil.getMappingEventMap();
            mTrackBallL = mappingEventMap.get(999);
            mTrackBallR = mappingEventMap.get(998);
            buttonDirection = mappingEventMap.get(993);
            // A zero radius on the left trackball is replaced by defaults: rx 0.1, ry 0.18. The
            // PointCoord taken from the map is modified in place.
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
                // A right-trackball speed of 0 disables right-trackball movement. Any other value
                // enables it and becomes moveSpeed, replacing the 0.04 default.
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
        // A null mapping is ignored and the previous mapping stays in effect. The same trackball
        // defaults and speed rules apply as in the versioned JSON path.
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
        // The mode change is refused only when the game has not started and multi-point touch is
        // running. In every other case the mode is stored without validation.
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

    private void initView(Context context) {
        // The listener is taken from the context only if the context implements
        // HmcpPlayerListener. It can be replaced later through setHmcpPlayerListener.
        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        } else {
            LogUtils.e(TAG, "Notice：SDK Need Implement HmcpPlayerListenerD");
        }
        // mHistoryPoints is created here, during construction, so it is never null after the
        // constructor.
        mHistoryPoints = new HashMap<>();
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener HmcpPlayerListener) {
        mListener = HmcpPlayerListener;
    }

    private void initManager() {
        LogUtils.i(TAG, "====initManager====");

        // Each manager is created only once. Config is re-read and the listener re-applied on
        // every call, so calling this again updates an existing instance.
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

        /*
         * cloudPlayInfo 有可能为null，这里做个判空
         */
        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't setWebSocketManager");
        }

        // mCloudFileManager must already be set, since its observer is registered on the instance
        // WS server unconditionally.
        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                mCloudFileManager.getObserver());

        mRequestManager.setCloudPlayInfo(cloudPlayInfo);
        ((WebSocketManager) mWebSocketManager).setCloudPlayInfo(cloudPlayInfo);
    }

    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler = new WebSocketManager.SimpleInstanceConnectionHandler() {

        @Override
        public void onMessage(byte[] data, boolean isBinary) {
            notifyCapScreen(data);
        }

        @Override
        public void onTextMessage(String data) {
            wsServerMessageDispatcher(data);
        }

        @Override
        public void onFirstDiffClockSuccess(long newDiff) {

        }

        @Override
        public void onClockDiffChange(long newDiff, int type) {

        }

        @Override
        public void onConnect(boolean isReconnect) {
            LogUtils.e(WebSocketConnection.TAG, "onConnect connect2InstanceWsServer, screenUrl="+screenUrl +  "isReconnect=" + isReconnect);
            LogUtils.i(TAG, "====connectWsServer onConnect Success====");
            CountlyUtil.recordEvent("12402");
            // 启动录屏
            sendWsMessageRecord("START_RECORD");
            // 请求输入法列表
            requestIMEList();
            // 启动旋转
            initSensor();
            // 发送orientation
            sendScreenOrientation();
            //注册横竖屏监听
            registerScreenMonitor();
        }

        @Override
        public void onDisconnect(int code, String reason, boolean showPrompt) {

            LogUtils.e(WebSocketConnection.TAG, "onDisconnect connect2InstanceWsServer, screenUrl="+screenUrl +  "reason=" + reason + "showPrompt=" + showPrompt);
            RecordHelper.getsInstance().stop();
            LogUtils.i(TAG, "==== connectWsServer onDisconnect====");

            boolean isNeedRefreshStoken = isNeedRefreshStoken(1);

            // The message is empty on the first disconnect, when the count is 0. Later it carries
            // the failed reconnect attempt number.
            String msg = mInstanceWsReconnectCount > 0 ? String.format(Locale.getDefault(),
                    "第 %s 次重连失败", mInstanceWsReconnectCount) : "";

            ReportBaseError baseError = new ReportBaseError(code + "", reason + "," + msg);

            // Reporting and reconnecting are skipped entirely while in the background. stopSensor
            // below still always runs.
            if (!isBackground) {
                CountlyUtil.recordEvent("12403", JsonUtil.toJsonString(baseError));
                if (isNetworkOk) {
                    // mVInputUrl is URL-encoded with the platform default charset before it is
                    // reported.
                    ReportInput reportInput = new ReportInput(URLEncoder.encode(mVInputUrl));
                    CountlyUtil.recordEvent("12404", JsonUtil.toJsonString(reportInput));

                    // 厂商服务停机维护、关闭过程中重连不执行
                    if (!SASS_SERVER_MAINTENANCE
                            && mPlayerState != 5
                            && mCurrentState != 5) {
                        // When the stoken must be refreshed, state is reset and socket.io is torn
                        // down before refreshStoken runs, so reconnection goes through a new token
                        // rather than the old screen URL.
                        if (isNeedRefreshStoken) {
                            resetState();
                            CountlyUtil.recordErrorEvent("screen disconnected and refresh stoken");
                            disconnectSocketIo(false, true, false);
                            refreshStoken(0, "InstanceWsServer Socket connect lost", false);
                            LogUtils.d(TAG, "refresh token");
                        } else {
                            disconnectSocketIo(false, true, false);
                            // The reconnect counter goes up inside the delayed task, 30 ms later,
                            // not at disconnect time. Each retry's failure message (shown when the
                            // count is above 0) therefore reports the attempt that just failed.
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
                    CountlyUtil.recordEvent("12305", JsonUtil.toJsonString(baseError));
                }
            }

            stopSensor();
        }

        @Override
        public void onHeartBeatSuccess() {}
    };

    // 主线程消息处理
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 播放未结束或无网时重新拉流
                    if ((mPlayerState <= 3 || !isNetworkOk) && !"migu".equals("master")) {
                        rePlay();
                    }
                    isNetworkOk = true;
                    break;
                case 1:
                    release(true);
                    break;
                case 222:
                    // 云机服务正常断开
                    if (isGetCloudServiceSuccess) {
                        release(msg.obj.toString());
                        mPlayerState = 4;
                    }
                    break;
                case 4:
                    reconnection();
                    break;
                case 7:
                    setVisibility(VISIBLE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    // 查询是否有键盘输入
                    LogUtils.i(TAG, "第一帧到达:判断键盘状态");
                    // If the soft keyboard is showing on the first frame, focus moves to the
                    // hidden input view instead of staying on the video view.
                    if (mHmIMEManager.isShowInput()) {
                        mHideView.requestFocus();
                    }
                    break;
                case 11:
                    if (!isAudioMute) {
                        turnOnSound();
                    }
                    // 重新拉流
                    turnOnVideo();
                    CountlyUtil.recordEvent("13063", "op5 reconnect, turn on video");
                    if (cloudPlayInfo != null){
                        cloudPlayInfo.isTurnOnVideoSuccess = true;
                    }else {
                        LogUtils.d(TAG, "cloudPlayInfo == null,can't set isTurnOnVideoSuccess");
                    }
                    isReconnectStream = false;
                    // 继续上报当前音量
                case 22:
                    CountlyUtil.recordEvent("13425","volume change:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
                    break;
                case 10:
                    hideScreenShot();
                    break;
                case 8:
                    // For message 8, msg.obj must be a Float.
                    setScreenBrightness((float) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();
        mHmRtcAdapter.registerPermissionHandler(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        unregisterReceiver();
        // The permission handler is unregistered only when the adapter exists. A null adapter is
        // logged and reported instead.
        if(null!= mHmRtcAdapter){
            mHmRtcAdapter.unRegisterPermissionHandler();
        } else {
            final String errorMsg = "mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow";
            LogUtils.i(TAG, errorMsg);
            CountlyUtil.recordErrorEvent(errorMsg);
        }
    }

}
