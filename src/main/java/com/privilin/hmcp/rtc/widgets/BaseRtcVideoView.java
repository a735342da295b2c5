package com.privilin.hmcp.rtc.widgets;
import android.content.BroadcastReceiver;
import android.graphics.Paint;
import android.os.Handler;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BaseRtcVideoView extends IjkVideoView {

    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public ButtonMappingUtil buttonMappingUtil;
    public TrackBallTask mTrackBallTask;
    public DpadTimer dpadtimer;
    public FPoint dpadPoint;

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
            // Releases a stick only when the pending state is ACTION_UP_TYPE, so a stick pushed
            // again before the timer ends is not released by a stale timer.
            if(mAxisStatus == ACTION_UP_TYPE){
                // Sends the up event before caching it and resetting mAxisStatus, so the release
                // is sent once for the pending up state.
                sendMotionEvent(ACTION_UP_TYPE,mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0, 0,mTrackBallL);
                // Resetting to ACTION_DEFAULT_TYPE marks the left stick as idle, so a later finish
                // of this timer sends nothing.
                mAxisStatus = ACTION_DEFAULT_TYPE;
            }
        }
    }

    /**
     * Task ids for the refresh-sToken and time-out tasks. Each id must differ from the others used
     * for this view's scheduled tasks.
     */
    private static final int REFRESH_STOKEN_TASK = 0;
    private static final int TIME_OUT_TASK = 2;

    private int mViewResolutionWidth; //保存所在view的分辨率
    private int mViewResolutionHeight;
    /**
     * Holds client time minus server time. When the local timestamp is used, subtracting this
     * value aligns it with the server clock. For example, a client at 10005 and a server at 10000
     * give 5.
     */
    private int mClockDiffUse;//客户端时间-服务器的时间等于差值，当本地时间使用的时间戳时用此值进行时间校准

    private boolean isExchangeControl = false;
    private ELivingCapabilityStatus mLivingCapabilityStatus;

    private float mSpeed = 0f;
    public float mInternetSpeed = 0f;
    public int mBandWidthPeak;
    public int mBandWidthPeriod;
    public int mDecodeTimePeriod;
    public int mFPSPeriod;

    public Paint paint;


    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;
    public int mWsReconnectCount = 0;

    public static class FPoint {
        public float x;
        public float y;

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Leaves x and y at 0.
         */
        public FPoint() {
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FPoint) {
                FPoint fPoint = (FPoint) o;
                // Uses exact float equality with no tolerance, so points that differ only by
                // rounding are unequal. hashCode is not overridden, so equal points can still hash
                // differently in hash-based collections.
                return this.x == fPoint.x && this.y == fPoint.y;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }

    }

    private boolean sendStopIMEOneShot;
    /**
     * Each entry is a fraction in [0,1]. For example, 0.05 on a 1920-pixel-high screen covers 96
     * pixels.
     */
    private float[] mCutOutsHeightPercent; //刘海屏展示的百分比,范围为【0,1】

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
            // Each time this timer runs out, it starts one reconnect attempt.
            beginReconnect();
        }
    }


    private RefreshStokenTask mRefreshStokenTask;//自动刷新stoken任务

    private TimeOutTask mTimeOutTask;


    private WaitOperationFive mWaitOperationFive;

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
            // Once the session is over, no new control request is made, even if control was never
            // granted.
            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }
            // Reapplies only when control is still not granted when the wait ends. If control
            // arrived in time, the timer finishing does nothing.
            if (!isGetContron) { // 是否取得操作权
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                // The state is reset before the new cloud service request is sent, so the reply is
                // handled against a fresh state.
                rePreparation();
                // The request manager may be null here. Then only the reset happens and no request
                // is sent.
                if (mRequestManager != null) {
                    mRequestManager.getReCloudServiceRequestV2();
                }
            }
        }

    }


    private ReconnectAccess mReconnectAccess;

    /**
     * A negative code that sets a local websocket time-out apart from codes sent by the server. It
     * is followed by an automatic local reconnect.
     */
    private static final int RTC_CONNECT_TIMEOUT_ERROR = -2;//websocket 超时后本地自动重连

    // 重连机制
    private static final int RECONNECT_ACCESS = 1;
    /**
     * The ids 0, 1, 2 and 3 are all different, so the four tasks can be told apart when scheduled
     * and cancelled.
     */
    private static final int WAIT_OPERATION_FIVE = 3;
    //登录 V2 刷新 sToken 原因
    public String mResfreshStokenReasons;

    private BroadcastReceiver volumeChangeReceiver;
    private BroadcastReceiver networkReceiver;

    private int currentVolume;

    private Handler mHmcpHandler;

    public static final int STATE_CONNECT_PREPARED = 1;
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    public static final int STATE_SHOW_PROMPT = 4;
    public static final int STATE_GAME_OVER = 5;
    public int curCloudServiceState;
    public boolean isGetCloudServiceSuccess;

    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;  //遥控器输入类型
    /**
     * Input device types 0 to 4. Their values must stay distinct because they are compared as ints
     * in mCurrentInputDevice.
     */
    public static final int INPUT_DEVICE_KEY_MOUSE = 0x02;   //鼠标键盘输入类型
    public static final int INPUT_DEVICE_NONE = 0;   //无输入
    public static final int INPUT_DEVICE_GAMEPAD = 3;  //手柄输入类型
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;  //虚拟手柄输入类型

    /**
     * Operation types 1 to 3 for the current input mode.
     */
    public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1; //实体
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2; //虚拟遥控器
    public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3; //触控
    public int mCurrentInputDevice;   //当前输入类型
    public int mCurrentInputMode;
    public ButtonMappings mCurrentButtonMappings;

    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public ConcurrentHashMap<String, String> mapModeEventMap;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public final String GAMEPAD_CONNECTED;
    public final String GAMEPAD_DISCONNECTED;
    public final String GAMEPAD_STATUS_CONNECTED;
    public final String GAMEPAD_STATUS_DISCONNECTED;
     /* 缓存手柄事件*/
    public final String CACHE_EVENT_DPAD_DIRECTION;
    public final String CACHE_EVENT_TRACKBALL_LEFT;
    public final String CACHE_EVENT_TRACKBALL_RIGHT;
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE;
    public final String GAME_PAD_EVENT_TRACKBALL;
    public final String GAME_PAD_EVENT_TRACKBALR;
    public final String GAME_PAD_EVENT_ABS;
    public final String CACHE_EVENT_MORE_POINT_MOVE;
    public final String CACHE_EVENT_KEYBOARD_DIRECTION;
    /**
     * Each entry is a vendor/product id pair identifying a gamepad model.
     */
    public static final GamePadId[] __GAME_PAD_LIST = {
            new GamePadId(0x20BC, 0x5500),             //PS3DualShock
    };
    public boolean gamepadEventDetected;
    public static final int CLICK_BUTTON_REPLAY = 4;
    public static final int CLICK_BUTTON_NOINPUT = 6;
    public static final int FIRST_FRAME_ARRIVAL = 7;
    public static final int FRAME_COVER_OFF = 11;
    /**
     * Kept apart from the click and frame codes 4 to 11 so it cannot be mistaken for them.
     */
    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;
    public static final int TIMER_RUN = 222;

    public PointCoord mTrackBallL;  //摇杆左
    public PointCoord mTrackBallR;  //摇杆右
    public PointCoord mTrackBallRZ; //摇杆右的z轴
    public PointCoord mHatCoord; //方向盘
    public PointCoord buttonDirection; //方向盘
    /**
     * Mode values 1, 2, 4 and 5. There is no 3, so a new mode must not assume the values are
     * consecutive.
     */
    public static final int GAMEPAD_MODE_NONE = 1;
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;/* 模拟方向盘模式 */
    /**
     * Stick states. DEFAULT means idle, and TrackBallTask moves a stick from UP back to DEFAULT.
     */
    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    /**
     * 多点触摸
     */
    public static final int MORE_POINT_END_TYPE = 0;
    public static final int MORE_POINT_MOVE_TYPE = 1;
    public static final int MORE_POINT_CLICK_TYPE = 2;
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;
    public static final String INPUT_URL = "inputUrl";//websocket服务地址
    /**
     * The value has the form "widthxheight", for example "1280x720".
     */
    public static final String SCREEN_RESOLUTION = "screenResolution";//视频流分辨率（“宽x高”），如:1280x720
    public static final String SCREEN_SHOT_URL = "screenShotUrl";//截屏上传地址
    public static final String PAY_STR = "payStr";
    public static final String CID_DATA = "encryption";
    public static final String PAY_PROTO_DATA = "protoData";
    public static final String ARCHIVED = "archived";
    public static final String ARCHIVE_FROM_USER_ID = "archiveFromUserId";
    public static final String ARCHIVE_FROM_BID = "archiveFromBid";
    public static final String CLIENT_PROVINCE = "clientProvince";//客户端所在省
    public static final String CLIENT_CITY = "clientCity";//客户端所在市
    public static final String CLIENT_ISP = "clientISP";//客户端所在运营商
    public static final String PRIORITY = "priority";//排队优先级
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
    private static final boolean IS_RECORD_LIFE_CYCLE_EVENT = true;//是否记录生命周期事件
    /**
     * Message ids for this view's handler. Each must be unique among the messages it handles.
     */
    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;
    public static final int MSG_VOLUME_SEND = 22;
    /**
     * The cap on websocket connect attempts counted in mWsReconnectCount.
     */
    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;
    public ScreenOrientation screen;
    /** 手柄键盘相关  **/
    public float mLastX;
    public float mLastY;
    public float mLastZ;
    public float mLastRZ;
    public float mLastHatX; /* 记录十字轴摇杆相关变化 */
    public float mLastHatY;
    public int pointCode;
    public int mAxisStatus;
    public int mAxisStatusR;
    public boolean mFnDown=false;
    public ArrayList<Integer> fnList;
    public TrackBallRMoveThread moveThread;
    public float moveSpeed;
    public boolean mTrackBallRMove;
    /** 手柄键盘相关  **/
    public String mInstanceIP;
    public String mToken;
    public String mRoomId;
    public String mCoTurnUrl;
    public String mSignalUrl;
    public String mSignalV2Url;
    public UserInfo mUserInfo;
    public String mVInputUrl;
    public String screenUrl;
    public String screenResolution;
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
    /**
     * 5000 ms, the delay before an sToken refresh is sent.
     */
    private static final int DELAY_TIME_TO_REFRESH_STOKEN = 5000;

    public static final String JSON_TAG_OPERATION = "operation";

    private int streamHeight;
    private int streamWidth;
    private long startPlayTime;//统计当前房间的时间

    private int mPriority;//排队优先级
    /**
     * The no-input time limit, read from NO_INPUT_LIMIT_TIME.
     */
    private int mNoInputLimitTime;//无操作的申言时长
    private boolean mArchived;
    private String mArchiveFromUserId;
    private String mArchiveFromBid;

    public String mAppName;
    private String mAppChannel;
    private int mAppId;
    private String mUid;
    private String mExtraId;
    private IntentExtraData mExtraData;
    private String mAction;//从哪个页面跳转过来
    private int mComponentType;//组件类型
    /**
     * For an Activity, this is the package name plus the class name.
     */
    private String mComponentName;//组件名 以Activity为例：应显示包名+类名
    private String mConfigInfo; //配置信息
    private String mUserDeviceInfo;
    private String promptMsg;

    private TransferHelper mTransferHelper;

    public int mSelfResolutionId;

    private boolean mIsAllowCompatibleIPV6;//是否可以进行兼容ipv6
    private FileDownloadUtil mFileDownloadUtil;

    private boolean mIsAhead;

    public int SHOW_MOUSE_TIME;

    public float mouseX;

    public float mouseY;

    public boolean morePointIsRun;

    private boolean isChangeStreamType;

    public final int SAAS_WS_MAX_TIMES;
    public final int SAAS_WS_DELAY;

    // 保存上次点击发送的点
    private HashMap<Integer, FPoint> mHistoryPoints;

    private OnContronListener mOnContronListener;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    private OnLivingListener mOnLivingListener;
    public boolean isJoypad2Dpad;

    private int currentNetType;
    private boolean SASS_SERVER_MAINTENANCE = false;


}
