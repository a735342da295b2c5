package com.privilin.hmcp.rtmp.widgets;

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
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Video view for the RTMP stream that also receives frame delay callbacks from CcallJava. It holds
 * the input-device, gamepad mapping and timer state listed below.
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();


    /* **************** 1: 私有常量 **************** */

    private static final boolean IS_RECORD_LIFE_CYCLE_EVENT = true;
    // 输入设备
    public static final int INPUT_DEVICE_NONE = 0;                     // 触屏模式
    /**
     * Input device values run 0 to 4 and are compared against mCurrentInputDevice, so changing a
     * value changes which mode a stored number means.
     */
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;           // 手柄模式(遥控器)
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;                // 键鼠模式
    public static final int INPUT_DEVICE_GAMEPAD = 3;                  // 手柄模式
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;          // 虚拟手柄模式

    /**
     * Status value used for a connected virtual gamepad. It lies outside the 0 to 4 input device
     * range.
     */
    private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;
    /**
     * Operation types start at 1; 0 is not assigned to any operation.
     */
    public final static int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;           // 实体按键操作
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;   // 虚拟按键操作
    public final static int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;    // 手指触屏操作

    // 异步加载资源成功, 云服务准备就绪
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    // 计时任务类型
    private static final int REFRESH_STOKEN_TASK = 0;
    /**
     * Timer task types 0 to 3 identify which CountDownTimer subclass a task belongs to.
     */
    private static final int RECONNECT_ACCESS = 1;
    private static final int TIME_OUT_TASK = 2;
    private static final int WAIT_OPERATION_FIVE = 3;
    /**
     * 5 * 1000 = 5000 ms.
     */
    private static final int DELAY_TIME_TO_REFRESH_STOKEN = 5 * 1000;

    public final static String USER_ID = "userid";
    public final static String APP_CHANNEL = "appChannel";
    public final static String APP_ID = "appId";
    public final static String CLIENT_PROVINCE = "clientProvince";//省份
    public final static String CLIENT_CITY = "clientCity";
    public final static String CLIENT_ISP = "clientISP";//运营商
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
     * Mode values skip 3, so these cannot be treated as a contiguous range.
     */
    public static final int GAMEPAD_MODE_MOUSE = 2;
    public static final int GAMEPAD_MODE_MAP = 4;
    public static final int GAMEPAD_MODE_DPAD = 5;
    public final static int ACTION_DEFAULT_TYPE = 0;
    /**
     * Action types 1 to 3 mirror down, up and move; 0 is the default when no action applies.
     */
    public final static int ACTION_DOWN_TYPE = 1;
    public final static int ACTION_UP_TYPE = 2;
    public final static int ACTION_MOVE_TYPE = 3;

    /**
     * Multi-point types: 0 ends the gesture, 3 combines move and click.
     */
    public final static int MORE_POINT_END_TYPE = 0;
    public final static int MORE_POINT_MOVE_TYPE = 1;
    public final static int MORE_POINT_CLICK_TYPE = 2;
    public final static int MORE_POINT_MOVEANDCLICK_TYPE = 3;

    /**
     * Upper bound on WebSocket server connection attempts, compared against mWsReconnectCount.
     */
    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;

    // 云机状态
    public final static int STATE_CONNECT_PREPARED = 1;
    public final static int STATE_SHOW_PROMPT = 4;
    public final static int STATE_GAME_OVER = 5;
    public final static int TIMER_RUN = 222;
    public final static int CLICK_BUTTON_REPLAY = 4;
    public final static int CLICK_BUTTON_NOINPUT = 6;
    public final static int FIRST_FRAME_ARRIVAL = 7;
    public final static String NO_INPUT_LIMIT_TIME = "noInputLimitTime";

    // 常用 arg1
    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;
    public static final int MSG_SHOW_SCREEN_SHOT = 9;
    public static final int MSG_HIDE_SCREEN_SHOT = 10;

    // 音量
    public static final int MSG_VOLUME_SEND = 22;

    /**
     * Only one gamepad id pair is listed, so only that device matches this table.
     */
    public static final GamePadId[] __GAME_PAD_LIST = {new GamePadId(8380, 21760)};

    /**
     * These strings are final with no initializer, so every constructor must assign each of them
     * exactly once before it returns.
     */
    public final String GAME_PAD_EVENT_TRACKBALL;
    public final String GAME_PAD_EVENT_TRACKBALR;
    public final String GAME_PAD_EVENT_ABS;
    public final String CACHE_EVENT_MORE_POINT_MOVE;
    public final String CACHE_EVENT_TRACKBALL_LEFT;
    public final String CACHE_EVENT_TRACKBALL_RIGHT;
    public final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE;
    public final String CACHE_EVENT_KEYBOARD_DIRECTION;
    public final String CACHE_EVENT_DPAD_DIRECTION;
    public final String GAMEPAD_STATUS_CONNECTED;
    public final String GAMEPAD_STATUS_DISCONNECTED;
    public final String GAMEPAD_CONNECTED;
    public final String GAMEPAD_DISCONNECTED;
    /* **************** 3: 成员变量 **************** */

    // model
    public final int SAAS_WS_MAX_TIMES;
    public final int SAAS_WS_DELAY;
    public int mCurrentInputDevice;
    public int mCurrentInputMode;
    private String mUid;
    public String mToken;
    public String mAppName;
    private IntentExtraData mExtraData;
    public UserInfo mUserInfo;

    public ScreenOrientation screen;

    public boolean morePointIsRun;
    public int mSelfResolutionId;

    public boolean isGetCloudServiceSuccess;
    private String mAction;

    public int mWsReconnectCount;
    public String mResfreshStokenReasons;

    // player状态
    public int curCloudServiceState;
    public String encryption;

    private String mUserDeviceInfo;

    private boolean mIsAllowCompatibleIPV6;

    // param

    private boolean mIsAhead;
    private boolean SASS_SERVER_MAINTENANCE;
    private int mAppId;
    private String mAppChannel;
    private int mPriority;
    private String mComponentName;
    private String mExtraId;
    private String mPayStr;
    private String mProtoData;
    private int mComponentType;

    private int mNoInputLimitTime;
    public String screenUrl;
    public String screenResolution;
    public String mVideoUrl;
    public String mVInputUrl;
    private String promptMsg;
    public String mAudioUrl;
    private boolean isChangeStreamType;
    private boolean isExchangeControl;

    private BroadcastReceiver networkReceiver;
    private int currentNetType;
    public float mInternetSpeed;

    private String mConfigInfo;


    private long startPlayTime;
    private boolean mArchived;
    private String mArchiveFromBid;
    private String mArchiveFromUserId;

    // 音量广播
    private BroadcastReceiver volumeChangeReceiver;
    private int currentVolume;
    private float mSpeed;

    public int SHOW_MOUSE_TIME;
    public float mouseX;
    public float mouseY;
    public Paint paint;

    private int streamWidth;
    private int streamHeight;
    private float[] mCutOutsHeightPercent;

    // 获取码率
    public int mBandWidthPeak;

    public int mBandWidthPeriod;
    public int mFPSPeriod;
    public int mDecodeTimePeriod;
    private OnLivingListener mOnLivingListener;
    private OnContronListener mOnContronListener;
    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;
    private ELivingCapabilityStatus mLivingCapabilityStatus;
    private TimeOutTask mTimeOutTask;
    private ReconnectAccess mReconnectAccess;
    private RefreshStokenTask mRefreshStokenTask;
    private WaitOperationFive mWaitOperationFive;
    private int mViewResolutionWidth;
    private int mViewResolutionHeight;
    private TransferHelper mTransferHelper;
    private CcallJava ccallJava;
    private Handler mHmcpHandler;
    private WebSocketManager.SimpleInstanceConnectionHandler simpleInstanceWsServerConnectionHandler;
    public String mappingVersion;
    private FileDownloadUtil mFileDownloadUtil;

    // 按键映射
    public ButtonMappingUtil buttonMappingUtil;
    public ButtonMappings mCurrentButtonMappings;
    /**
     * Concurrent maps, since mapping entries may be read and written from timer callbacks as well
     * as the input path.
     */
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public ConcurrentHashMap<String, String> mapModeEventMap;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public ArrayList<Integer> fnList;
    /**
     * Plain HashMap, so it should only be touched from one thread.
     */
    private HashMap<Integer, FPoint> mHistoryPoints;

    // 手柄摇杆与方向键
    public FPoint dpadPoint;
    public DpadTimer dpadtimer;
    public boolean isJoypad2Dpad;
    public TrackBallTask mTrackBallTask;
    public TrackBallRMoveThread moveThread;
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord mTrackBallRZ;
    public PointCoord buttonDirection;
    public boolean mTrackBallRMove;
    public float moveSpeed;
    public boolean gamepadEventDetected;
    public boolean mFnDown;
    /**
     * 0 means the left stick is released and 2 means it is held, as TrackBallTask reads and resets
     * it.
     */
    public int mAxisStatus;
    public int mAxisStatusR;
    public PointCoord mHatCoord;
    public int pointCode;
    public float mLastX;
    public float mLastY;
    public float mLastZ;
    public float mLastRZ;
    public float mLastHatX;
    public float mLastHatY;

    /* **************** 7: 内部类 **************** */

    public class TrackBallTask extends CountDownTimer {

        /**
         * millisInFuture is the idle time before the stick is released. Ticks do nothing, so
         * countDownInterval has no effect on behaviour.
         */
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The countdown ends without a newer stick event having restarted it, so a left stick
            // still in state 2 gets a synthetic up event. Only state 2 is released, and the state
            // is reset to 0 afterwards so a repeated finish sends no second up.
            if (mAxisStatus == 2) {

                // The up event goes to the remote side first, then the same up is cached with zero
                // offsets so the cached mode-map state matches what was sent.
                sendMotionEvent(ACTION_UP_TYPE, mTrackBallL);
                cacheModeMapEvent(ACTION_UP_TYPE, 0.0F, 0.0F, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    public static class FPoint {
        public float x;
        public float y;

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Leaves both coordinates at 0.0 until they are assigned.
         */
        public FPoint() {
        }

        @Override
        public boolean equals(Object o) {
            // Coordinates are compared with exact float equality, so points such as 1.0 and
            // 1.0000001 count as different.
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

    public class WaitOperationFive extends CountDownTimer {

        /**
         * millisInFuture is how long to wait for control before asking for the cloud service
         * again.
         */
        public WaitOperationFive(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Once the game is over no recovery request may be issued, so a timer that fires late
            // after game over only logs and stops.
            if (mPlayerState == STATE_GAME_OVER) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }

            // Control was still not granted when the wait ran out, so the cloud service request is
            // issued again. If control arrived in time, finishing does nothing.
            if (!isGetContron) {
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                mRequestManager.getReCloudServiceRequestV2();
            }

        }
    }

    public class ReconnectAccess extends CountDownTimer {

        /**
         * millisInFuture is the delay before beginReconnect runs.
         */
        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Reconnection starts only when the countdown finishes, never on a tick, so the delay
            // given to the constructor is the wait before each reconnect attempt.
            beginReconnect();
        }
    }

}
