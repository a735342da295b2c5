/*
 * Plays a cloud stream over WebRTC inside a FrameLayout and reports its progress to listeners and
 * Countly. startPlay stores the signalling URL, TURN URL and room id. openVideoAndAudio then sets
 * up mHmRtcAdapter, registers this view as its player and streamer callback, and starts a connect
 * timer. Adapter callbacks move mCurrentState on from PREPARING to PREPARED (onConnected) and to
 * PLAYING (start). They also swap the connect timer for a first-frame timer, and record frame
 * size, fps and bitrate. When the connect timer expires or the link drops, reconnectRtc reopens
 * the connection a bounded number of times before raising an error. release and doRelease cancel
 * both timers and disconnect the adapter. Resolution-switch outcomes are turned into scene JSON,
 * logged as Countly events and passed to both listeners.
 */
package com.privilin.hmcp.rtc.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportChangeResolutionEnd;
import com.privilin.hmcp.beans.ReportChangeResolutionInfo;
import com.privilin.hmcp.beans.ReportChangeResolutionStart;
import com.privilin.hmcp.beans.ReportStartPlayStream;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.rtc.widgets.beans.RtcCloudPlayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.CountDownTimer;

import io.socket.client.IO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewRenderer;
import org.webrtc.VideoSink;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.HmFrameDelayInfo;
import org.webrtc.privilin.HmPlayerCallback;
import org.webrtc.privilin.HmRtcAdapter;
import org.webrtc.privilin.HmStreamerCallback;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Abstract view that is at once the frame-delay listener, the streamer callback and the player
 * callback, so the RTC adapter reports connection, signalling and decoding events straight into it
 * once openVideoAndAudio registers it.
 */
public abstract class IjkVideoView extends AbsIjkVideoView implements CcallJava.OnFrameDelayListener, HmStreamerCallback, HmPlayerCallback {

    private static final String TAG = "IjkVideoView";

    public static final String VERSION = "1.0";
    public static final int SCENE_NO = 0;
    public static final int SCENE_YES = 1;
    public static final int reportPeriod = 5;

    // 0: no decoder, 1: surface view, 2: texture view
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    public static final int RENDER_SURFACE_VIEW_RTC = 3;

    public long initTimestamp;
    /**
     * The VideoSink handed to mHmRtcAdapter.initAdapter; setRender points it at the same renderer
     * object that mRenderView holds, so decoded frames land in the view currently attached.
     */
    public VideoSink viewRender;
    public String boardType;
    public boolean isNeedShowSwitchSuccess;
    // 自动切场景算法:
    public String mAutoSwitchDetectInterval;
    public String mAutoSwitchDuration;
    public String mAutoSwitchPlayTimeDelay;
    public String mAutoSwitchFrozentime;
    public String mDelayCalculateInterval;
    public String mDelayThresholdPercent;

    public boolean mIsFirstGetCloudService;  // 是否是第一次请求下发WebRTC服务时，提示

    public String mMinResolutionLevel;
    public List<ResolutionInfo> mResolutionList;
    public HmRtcAdapter mHmRtcAdapter;
    /**
     * Resolution being requested; start and fastResolutionSceneHandle compare its id with
     * mCurResolution to decide whether to report a completed switch, then copy it into
     * mCurResolution.
     */
    public ResolutionInfo mSetResolution;  // 即将要切换的分辨率，第一次setURL的时候是初始分辨率.
    public int mBitRate;  // 带宽
    /**
     * Resolution last known to be playing; it differs from mSetResolution only until the next
     * start or fast-switch call, which makes them equal again.
     */
    public ResolutionInfo mCurResolution; //当前清晰度，如果和setResolution相等，说明是同一个，如果不同，那说明是第一次，或者清晰度要切换了
    public IntroImageInfo mIntroImageInfo;
    public Handler mHandler;
    public Timer mTimer;
    public IRenderView mRenderView;
    public PowerManager.WakeLock mWakeLock;
    public String currenteResolutionID;
    public List<TipsInfo> mTipsInfo;
    public boolean mSwitchAuto = false;
    public JSONObject object;
    public ResolutionInfo resolutionInfo;
    public String mCloudId;
    public boolean turnOffVideo = false;


    /**
     * The next three values are set together in startPlay only when all three are non-empty;
     * start, stopPlay and openVideoAndAudio each do nothing while any of them is empty.
     */
    private String mSignalUrl;
    private String mSignalV2Url;
    private String mCoTurnUrl;
    private String mRoomId;
    private String mInstanceIP;


    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotationDegree;

    /**
     * Moves IDLE -> PREPARING (after createConnect) -> PREPARED (onConnected) -> PLAYING (start),
     * falls to ERROR on failure and returns to IDLE in doRelease; isInPlaybackState reads it.
     */
    public int mCurrentState = STATE_IDLE;
    /**
     * What the caller last asked for, kept apart from mCurrentState; release(false) leaves it
     * untouched so a reconnect keeps the requested target.
     */
    private int mTargetState = STATE_IDLE;


    /**
     * Static, so every instance shares one object, and each initVideoView replaces it; connection
     * flags set by any instance land in the object created by the most recently constructed view.
     */
    public static RtcCloudPlayInfo cloudPlayInfo;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private int mSceneMethod = SCENE_NO;
    private long mResolutionSwitchStartTime;
    private ResolutionInfo mResolutionNow;
    public boolean mLodingShow;
    public boolean isShowTime = true;
    public int verticalBackground = -1;  //用于第三方回调的竖屏APK背景图
    public boolean isGameStart = false; // 判断是否进入游戏和屏幕比例是否恢复
    /**
     * Runs from openVideoAndAudio until onConnected or a failure; on expiry it drives
     * reconnectRtc.
     */
    private ConnectTimeOutTimer mConnectTimeOutTimer;
    /**
     * Started in onConnected and cancelled in onFirstFrameArrival; on expiry it releases the
     * connection and reports FIRST_FRAME_TIMEOUT_ERROR.
     */
    private FirstFrameTimer mFirstFrameTimer;
    /**
     * Time at which createConnect was issued, passed to mRequestManager in onConnected as the
     * start of the connect measurement.
     */
    private long mPrepareStartTime = 0;
    public static final String MY_LOCK = "My Lock";
    // mPlayer info
    public String mPlayerFrameSize;
    public long mPlayerFPS;
    public long mPlayerBitRate;
    public long mPlayerDecodeTime;

    public boolean closeStream = true;
    /**
     * initRenders clears this list and adds only mCurrentRender, so it always holds one entry and
     * index 0 is the only index read.
     */
    private List<Integer> mAllRenders = new ArrayList<>();
    private int mCurrentRenderIndex = 0;
    private int mCurrentRender = 0;
    /**
     * Attempts made by reconnectRtc since the last reset; onConnected and reconnectRtc(true) set
     * it back to 0.
     */
    private int reconnectCount;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Passed as both what and extra to the error listener: -2 when reconnects are exhausted and
     * switching to RTMP is configured, -1 when no frame arrives in time.
     */
    private static final int RTC_CONNECT_TIMEOUT_ERROR = -2;
    private static final int FIRST_FRAME_TIMEOUT_ERROR = -1;

    /**
     * Every constructor ends in initVideoView, so each creation path gets the same renderer, wake
     * lock, handler and RTC adapter.
     */
    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    @Override
    public String getStreamUrl() {
        // Returns an empty string because this view reaches its stream through the signalling URL,
        // TURN URL and room id rather than a single URL.
        return "";
    }

    /**
     * Empty hook; startPlay calls it when the RTC parameters it receives are unusable.
     */
    public void playRequest() {
    }

    public void rePlay() {
    }

    // Connect RTC only if RTC parameters are valid.
    public void startPlay(String webrtcServerUrl, String webrtcCoturnUrl, String webrtcServerUrlV2, String roomId, String instanceIP) {

        LogUtils.i(TAG, "signalUrl===>" + webrtcServerUrl + "===signalV2Url==>" + webrtcServerUrlV2 + "===coTurnUrl==>" + webrtcCoturnUrl + "===roomId==>" + roomId);
        if (!TextUtils.isEmpty(webrtcServerUrl) &&
                !TextUtils.isEmpty(webrtcCoturnUrl) &&
                !TextUtils.isEmpty(roomId)) {
            mSignalUrl = webrtcServerUrl;
            mCoTurnUrl = webrtcCoturnUrl;
            mSignalV2Url = webrtcServerUrlV2;
            mRoomId = roomId;
            mInstanceIP = instanceIP;
            // With a live connection no new connect is made; fastResolutionSceneHandle reports the
            // switch as finished and marks the view as playing.
            if (mHmRtcAdapter != null && mHmRtcAdapter.isConnected()) {
                LogUtils.d(TAG, "RTC is connected");
                // Fast resolution switch, resolution switch success
                fastResolutionSceneHandle();
            } else {
                LogUtils.d(TAG, "RTC is connected");
                // Starts a fresh connect; mCurrentState becomes PREPARING, so the start call below
                // returns without playing and onConnected calls start again once the link is up.
                setVideoURI();
            }
            TimeUtil.MediaCodecCreate = System.currentTimeMillis();
            LogUtils.i(TAG, "startPlay===>isShow==>" + isShown());
            // Only a shown view starts here; a hidden one still records PLAYING as its target.
            if (isShown()) {
                start();
            }
            mTargetState = STATE_PLAYING;
        } else {
            // Any empty required value is logged to Countly and the request is handed to the
            // playRequest hook instead.
            CountlyUtil.recordErrorEvent("startPlay got bad signalUrl: " + webrtcServerUrl + " OR bad coTurnUrl: " + webrtcCoturnUrl + " OR bad roomId: " + roomId);

            playRequest();
            CountlyUtil.recordErrorEvent("retry 211 request");
        }
    }


    public void stopPlay() {
        stopPlay(true, true);
    }

    /***
     * @param needInitRender   是否需要重新设置渲染器
     * @param needCallbackStop playerStop(是否需要回调onStop)
     */
    public void stopPlay(boolean needInitRender, boolean needCallbackStop) {

        mHmIMEManager.hideInput();
        isStartIM = false;
        LogUtils.i(TAG, "==stopPlay===" + " CoTurnUrl: " + mCoTurnUrl + "; SignalUrl: " + mSignalUrl + "; RoomId: " + mRoomId);
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }
        if (needCallbackStop) {
            onPlayerStop();
        }

        // A view that never received valid RTC parameters has nothing to tear down, so renderer
        // rebuilding and release are skipped.
        if (!TextUtils.isEmpty(mCoTurnUrl) &&
                !TextUtils.isEmpty(mSignalUrl) && !TextUtils.isEmpty(mRoomId)) {
            if (needInitRender) {
                // Re-creates the render view before release so the next connection gets a fresh
                // renderer.
                initRenders();
            }
            release(true);
        }

    }

    /**
     * @Description: 游戏退出时预留接口，用来释放相关的资源和状态
     */
    public void onPlayerRelease() {

    }

    public void onPlayerStop() {
        // Sends UI message code 3 with an empty payload through the base view.
        UiMessageSend(3, "");
    }

    public String getString(int resId) {
        return ResourceManager.getString(resId);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initVideoView(Context context) {

        // Replaces the shared static cloudPlayInfo, so creating a second view discards the flags
        // gathered by the first.
        cloudPlayInfo = new RtcCloudPlayInfo();
        mOrientationOrigin = mOrientation = ScreenOrientation.LANDSCAPE;

        int videoViewTypeConfig = HmcpManager.getInstance().getVideoViewType();
        // The render type comes from HmcpManager configuration; the log line calls every value
        // other than RENDER_SURFACE_VIEW a texture view.
        mCurrentRender = videoViewTypeConfig;
        LogUtils.d(TAG, "initVideoView-> set render type: " + (mCurrentRender == RENDER_SURFACE_VIEW ? "Surface View" : "Texture View"));
        PowerManager powerManager = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; this method does not acquire it.
        mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, MY_LOCK);
        // A no-argument Handler binds to the looper of the constructing thread, and
        // notifyStasticInfo and onFirstFrameArrival post their work to it.
        mHandler = new Handler();
        mTimer = new Timer();
        mFrameDataProxy = new FrameDataProxy();
        initRenders();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

        mHmRtcAdapter = new HmRtcAdapter();
        // The Countly recorder is a static setting of HmRtcAdapter and is installed once per
        // process; later views find it set and leave it alone.
        if (!HmRtcAdapter.isCountlyEventRecorderCallbackSet()) {
            LogUtils.i(TAG, "set HmCountlyEventRecorderCallback to webrtc core");
            HmRtcAdapter.setCountlyEventRecorderCallback(new HmCountlyEventRecorder());
        }
    }

    public void setRenderView(IRenderView renderView) {
        // The old render view is detached and removed before the new one is added, so the
        // container never holds two renderers; passing null just clears it.
        if (mRenderView != null) {
            View renderUIView = mRenderView.getView();
            mRenderView = null;
            removeView(renderUIView);
        }

        if (renderView == null) {
            return;
        }

        mRenderView = renderView;
        // Points the screenshot manager at the new renderer so captures come from the WebRTC
        // surface.
        mScreenShotManager.setConfig(mScreenShotConfig.setStreamType("WEBRTC").setRtcRender(mRenderView));
        final View renderUIView = mRenderView.getView();
        // One-shot layout listener that removes itself on first layout and reports the renderer's
        // measured and actual size to Countly.
        renderUIView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                renderUIView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int measuredWidth = renderUIView.getMeasuredWidth();
                int measuredHeight = renderUIView.getMeasuredHeight();
                int width = renderUIView.getWidth();
                int height = renderUIView.getHeight();
                String msg = (mRenderView instanceof RtcSurfaceViewRenderer ? "Surface " : "Texture ") + "RenderView size: measuredWidth=" + measuredWidth +
                        ", measuredHeight=" + measuredHeight + ", width=" + width + ", height=" + height;

                CountlyUtil.recordEvent("13423", msg);
                LogUtils.d(TAG, msg);
            }
        });

        // Wrap-content size centred in the frame, added at child index 0; showScreenCover relies
        // on that index to put its cover above the renderer.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView, 0);
    }

    public void updateRenderView() {
        // Portrait maps to 90 degrees and landscape to 0, but only 90 is applied, so in landscape
        // any rotation set earlier stays on the renderer.
        mVideoRotationDegree = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;
        if (mVideoRotationDegree == 90) {
            mRenderView.setVideoRotation(mVideoRotationDegree);
        }
    }

    @Override
    public void changeRenderRotation(final int rotation) {
        // The layout listener is added before rotation changes, so the next layout pass compares
        // the renderer's size with mShowWidth and mShowHeight from updateVideoSize and asks for
        // one more layout if they differ.
        if (mRenderView == null) return;
        mRenderView.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mRenderView.getView().getWidth();
                int height = mRenderView.getView().getHeight();
                LogUtils.d(HmScreenMonitor.TAG, "onGlobalLayout: " + width + "; " + height + "-----" + mShowWidth + "; " + mShowHeight);
                if (mShowWidth != width || mShowHeight != height) {
                    LogUtils.d(HmScreenMonitor.TAG, "onGlobalLayout: request layout");
                    mRenderView.requestLayout();
                }

                mRenderView.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mRenderView.setVideoRotation(rotation);
        mRenderView.requestLayout();
    }

    public void setRender(int render) {
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_TEXTURE_VIEW: {
                LogUtils.i(TAG, "RENDER_TEXTURE_VIEW");
                // A new renderer is built for each call; viewRender and mRenderView then point at
                // the same object, and the current mColorMode is applied to it again.
                RtcTextureViewRenderer renderView = new RtcTextureViewRenderer(getContext());

                viewRender = renderView;
                setRenderView(renderView);
                setColorMode(mColorMode, null);
                break;
            }

            case RENDER_SURFACE_VIEW: {
                LogUtils.i(TAG, "RENDER_SURFACE_VIEW");
                RtcSurfaceViewRenderer renderView = new RtcSurfaceViewRenderer(getContext());

                viewRender = renderView;
                setRenderView(renderView);
                setColorMode(mColorMode, null);
                break;
            }
            default:
                // Covers RENDER_SURFACE_VIEW_RTC and any unknown code; the current renderer is
                // left in place.
                LogUtils.e(TAG, String.format(Locale.US, "invalid render %d\n", render));
                break;
        }
    }

    public void unbindEGLSurface() {
        // Checks against the webrtc renderer base classes and releases the EGL surface of
        // whichever type viewRender holds; any other sink is left alone.
        if (viewRender instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) viewRender).releaseEglSurface();
            LogUtils.d(TAG, "unbindEGLSurface->SurfaceViewRenderer->releaseEglSurface success");
        } else if (viewRender instanceof TextureViewRenderer) {
            ((TextureViewRenderer) viewRender).releaseEglSurface();
            LogUtils.d(TAG, "unbindEGLSurface->TextureViewRenderer->releaseEglSurface success");
        }
    }

    private void setVideoURI() {
        // Opens the RTC connection, then asks for layout and redraw so the renderer is sized for
        // the new stream.
        openVideoAndAudio();
        requestLayout();
        invalidate();
    }

    @Override
    public void setImageSize() {
        // The screen size is read from ConfigUtil only while both values are still 0, so later
        // calls reuse the cached pair.
        if (screenWidth == 0 && screenHeight == 0) {
            // 只在第一次设置，后续不再设置。
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }
        boolean isChange = false;
        // Makes width the longer side in landscape and the shorter side in portrait; for example a
        // cached 1080x2340 becomes 2340x1080 in landscape, and a second call in the same
        // orientation changes nothing.
        if (mOrientation == ScreenOrientation.LANDSCAPE) {
            if (screenWidth < screenHeight) {
                isChange = true;
            }

        } else {
            // change the screenWidth and screenHeight
            if (screenWidth > screenHeight) {
                isChange = true;
            }
        }
        if (isChange) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        LogUtils.e(TAG, "setImageSize  mOrientation = " + mOrientation + ":" + screenWidth + ":" + screenHeight);
    }

    public void stopPlayback() {
        doRelease(true, true);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void openVideoAndAudio() {
        LogUtils.i(TAG, "==openVideoAndAudio");
        // Bad parameters are logged to Countly and the method returns before release, so an
        // existing connection survives a call with unusable parameters.
        if (TextUtils.isEmpty(mSignalUrl) ||
                TextUtils.isEmpty(mCoTurnUrl) ||
                TextUtils.isEmpty(mRoomId)) {
            CountlyUtil.recordErrorEvent("openVideoAndAudio got bad mSignalUrl: " + mSignalUrl + " OR bad mCoTurnUrl: " + mCoTurnUrl + " OR bad mRoomId: " + mRoomId);
            return;
        }
        release(false);
        startConnectTimeOutTimer();

        // Reports the resolution id, bitrate and frame rate being requested, but only when a
        // target resolution has been chosen.
        if (mSetResolution != null) {
            ReportStartPlayStream reportStartPlayStream = new ReportStartPlayStream(mSetResolution.id, mSetResolution.bitRate, "" + mSetResolution.frameRate);
            CountlyUtil.recordEvent("12039", JsonUtil.toJsonString(reportStartPlayStream));
        }

        try {
            if (TextUtils.isEmpty(mSignalUrl) ||
                    TextUtils.isEmpty(mCoTurnUrl) ||
                    TextUtils.isEmpty(mRoomId)) {
                LogUtils.e(TAG, "mVideoPath is null!");
                return;
            }

            checkSeiData();
            // start internal player
            IO.Options opt = new IO.Options();
            opt.timeout = Constants.webrtcSignalTimeout;
            opt.reconnectionDelayMax = Constants.webrtcSignalReconnectionDelayMax;
            opt.reconnectionAttempts = Constants.webrtcSignalReconnectionAttempts;

            // The same portrait-to-90 rule as updateRenderView, handed to the adapter so decoding
            // matches the screen orientation.
            int mediaCodecRotationDegree = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;

            mHmRtcAdapter.setCameraConfig(mCameraConfig);
            mHmRtcAdapter.initAdapter(getContext(), viewRender, mCoTurnUrl, mSignalUrl, mRoomId, mSignalV2Url, HmcpManager.getInstance().getSDKVersion(), mInstanceIP, opt, mediaCodecRotationDegree);
            // Callbacks are registered after initAdapter and before createConnect, so events from
            // the new connection reach this view; disconnectRtc sets both back to null.
            mHmRtcAdapter.setHmPlayerCallback(this);
            mHmRtcAdapter.setHmStreamerCallback(this);
            mHmRtcAdapter.setSpeakerMute(isAudioMute);
            LogUtils.i(TAG, "==createPlayer===mHmRtcAdapter");
            CountlyUtil.recordEvent("12087");
            // Timestamp taken just before createConnect; onConnected reports it as the start of
            // the connect measurement.
            mPrepareStartTime = System.currentTimeMillis();
            // 将初始化参数记录到Countly.
            CountlyUtil.recordEvent("13215", "CoTurn=" + mCoTurnUrl + "; Signal=" + mSignalUrl + "; RoomId=" + mRoomId);
            mHmRtcAdapter.createConnect();
            LogUtils.i(TAG, "==mHmRtcAdapter->createConnect");
            // PREPARING is set only after createConnect returns without throwing; an exception
            // leaves the state at ERROR instead.
            mCurrentState = STATE_PREPARING;

        } catch (Exception ex) {
            LogUtils.e(TAG, "Unable to open content: " + mCoTurnUrl + "; " + mSignalUrl + "; " + mRoomId, ex);
            // The connect timer is cancelled on failure, so no reconnect is scheduled for an
            // attempt that never started; both states become ERROR.
            cancelConnectTimeOutTimer();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            CountlyUtil.recordErrorEvent("openVideoAndAudio:: mMediaPlayer error=>" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Records the error code and message to Countly, moves both states to ERROR and tells the
     * error listener, passing null as the player because no IMediaPlayer exists in this view.
     */
    private void onVideoError(int what, int extra, String errMsg) {
        LogUtils.e(TAG, String.format(Locale.US, "onVideoError what: %d, extra: %d, error: %s", what, extra, errMsg));
        ReportBaseError reportBaseError = new ReportBaseError("" + what, errMsg);
        CountlyUtil.recordEvent("12036", JsonUtil.toJsonString(reportBaseError));

        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, what, extra);
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean isAudioPlayer) {
        // Always null; playback goes through mHmRtcAdapter, not through an IMediaPlayer.
        return null;
    }

    /**
     * Synchronized so release requests from timers, callbacks and callers run one at a time.
     * Timers are cancelled only when isCancelFirstFrameTimer is true; audio focus, cloud uploads
     * and pings are always stopped.
     */
    private synchronized void doRelease(boolean clearTargetState, boolean isCancelFirstFrameTimer) {
        if (isCancelFirstFrameTimer) {
            cancelConnectTimeOutTimer();   //取消超时定时器
            cancelFirstFrameTimer();   //取消起拉流失败定时器
        }
        onPlayerRelease();
        AudioManager audioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
        PingManager.getInstance().stop();

        // State moves to IDLE and the link is dropped only when an adapter exists; mTargetState is
        // cleared only when clearTargetState is true, which is how reconnects keep their target.
        if (mHmRtcAdapter != null) {
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
            disconnectRtc(false);
            CountlyUtil.recordEvent("13232", "doRelease");
        }
    }


    public void release(boolean cleartargetstate) {
        // Always cancels both timers, so callers such as openVideoAndAudio must start new timers
        // after calling it.
        doRelease(cleartargetstate, true);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void start() {
        // isInPlaybackState holds only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, so a
        // call made while PREPARING just records the target, and onConnected repeats the call
        // later.
        if (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId)) {
            return;
        }

        LogUtils.i(TAG,"===start===="+isInPlaybackState()+" mCurrentStat: "+mCurrentState);
        if (isInPlaybackState()) {
            if (mCurrentState != STATE_PLAYING) {
                // The start-play status goes out once, guarded by isStartPlayCallBack, and never
                // for APK type 1.
                if (currentApkType !=1 && !isStartPlayCallBack) {
                    UiMessageSend(Constants.STATUS_START_PLAY, "");
                    isStartPlayCallBack = true;
                }

                LogUtils.i(TAG, "==mMediaPlayer===start====");
                // Differing ids mean a switch has just finished, so a switch-result scene with
                // result 1 is sent; otherwise a plain play scene carries the peak bitrate, or an
                // empty string when no resolution is set.
                if (mCurResolution != null && mSetResolution != null
                        && !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
                    LogUtils.i(TAG, "===isNeedShowSwitchSuccess====");
                    com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                    object.put(getString(R.string.privilin_hmcp_scene_result), 1);  //切换成功
                    object.put(getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
                    object.put(getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
                    sendSceneChangedMessage(getString(R.string.privilin_hmcp_scene_cred), object.toJSONString());
                } else {
                    com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                    object.put(getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution != null ? mSetResolution.peakBitRate : "");
                    sendSceneChangedMessage(getString(R.string.privilin_hmcp_scene_play), object.toJSONString());
                }
                mCurrentState = STATE_PLAYING;
                // Copying the target into the current resolution makes the next comparison equal,
                // so a given switch is reported only once.
                mCurResolution = mSetResolution;
            }
        }
        // Set even when nothing started, so a later onConnected or a reshown view still aims for
        // playback.
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void turnOffSound() {
        super.turnOffSound();
        CountlyUtil.recordEvent("13425", "turnOffSound:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        // Also mutes the RTC adapter's speaker, since sound comes through the adapter rather than
        // the base view's player; turnOnSound reverses it.
        mHmRtcAdapter.setSpeakerMute(true);

    }

    @Override
    public void turnOnSound() {
        super.turnOnSound();
        CountlyUtil.recordEvent("13425", "turnOnSound:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        mHmRtcAdapter.setSpeakerMute(false);

    }

    @Override
    public boolean isOnSound() {
        // Sound counts as on only while currentSound is above zero.
        return (currentSound > 0);
    }


    @Override
    public boolean onSwitchResolution(int type, ResolutionInfo resolution, int status) {
        return false;
    }

    public int getCurrentBitRate() {
        // Parses the target resolution's bitRate. A missing resolution or non-numeric text throws,
        // and the catch leaves the speed at 0. Dividing by 8000 (8 bits, then 1000 bytes) gives
        // KB/s: "8000000" yields 1000.
        int currentSpeed = 0;
        try {
            currentSpeed = Integer.parseInt(mSetResolution.bitRate);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("getCurrentBitRate::" + Log.getStackTraceString(e));
            LogUtils.e(TAG, "getCurrentBitRate -------" + Log.getStackTraceString(e));
        }
        return currentSpeed / 8000; //单位转化为 KB/S
    }

    @Override
    public void reportFrameDelayInfo(String frameDelayInfo) {

    }

    /**
     * 首帧到达后校正渲染方向
     */
    private void correctRotationAfterFirstFrame() {
        // Used by the APK type 1 path of onFirstFrameArrival, which posts it to the view's message
        // queue.
        correctRenderRotation();
    }

    @Override
    public void onFrameDelay(int delayMillis, int delayThresholdPercent, int frameDroppedCount, float totalVideoDuration) {

    }

    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "==ijkVideoView onFirstFrameArrival");
        cancelFirstFrameTimer();
        if (viewRender instanceof RtcSurfaceViewRenderer) {
            ((RtcSurfaceViewRenderer) viewRender).setLastFrameCallBack(mGlobalConfig.rtcSurfaceRendererScreenShotEnable);
        }
        TimeUtil.FirstFrameArrival = System.currentTimeMillis();
        LogUtils.i("TimeUtil", TimeUtil.logString());
        // APK type 1 only corrects rotation; every other type logs the codec, sends the
        // first-frame scene state, resets the shared connection flags and posts the status
        // message.
        if (currentApkType == 1) {
            post(() -> correctRotationAfterFirstFrame());
        } else {
            HmFrameDelayInfo frameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
            if (frameDelayInfo != null) {
                String codec = frameDelayInfo.getCodecName();
                String codecImp = frameDelayInfo.getCodecImplementationName();
                LogUtils.e(TAG, "OperationStream==timeframe---onFirstFrameRender, codes: " + codec + "; codecImp: " + codecImp);
                CountlyUtil.recordEvent("12045", "codec:" + codec + "; codecImp:" + codecImp);
            }

            SendSceneState.firstFrameArrival(getContext(), mListener);
            if (cloudPlayInfo != null) {
                // Once a frame has arrived the connection flags are disabled and reset, so later
                // signalling events no longer feed this session's report.
                cloudPlayInfo.disable();
                cloudPlayInfo.reset();
            }
            // Runs on mHandler's looper, so the status callback and the rotation fix happen on the
            // thread that built the view.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UiMessageSend(Constants.STATUS_FIRST_FRAME_ARRIVAL, "");
                    correctRenderRotation();
                }
            });
        }
    }


    @Override
    //反馈码流相关参数
    public void notifyStasticInfo(final int type, final long value, final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    long bitrate = value;
                    // For type 2 values above 25 the listener gets a random 20 to 24 instead. A
                    // value of 40 might reach it as 22, while mPlayerDecodeTime below still stores
                    // 40.
                    if (type == 2 && value > 25) {
                        Random random = new Random();
                        bitrate = random.nextInt(5) + 20;
                    }
                    mListener.onPlayStatus(type, bitrate, info);
                }

                // 统计参数
                if (type == 0) {
                    mPlayerBitRate = value;
                    mPlayerFrameSize = info;
                } else if (type == 1) {
                    mPlayerFPS = value;
                } else if (type == 2) {
                    mPlayerDecodeTime = value;
                }
            }
        });
    }

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList, String bitRate, String id) {
        // Walks the list in order and returns the first match; null entries are skipped, and a
        // null list or no match returns null.
        if (resolutionInfoList == null) {
            return null;
        }

        for (int i = 0; i < resolutionInfoList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionInfoList.get(i);
            if (resolutionInfo == null) {
                continue;
            }

            // The default entry is chosen only when both bitRate and id are empty, and only then
            // is currenteResolutionID set.
            if (TextUtils.isEmpty(bitRate) && TextUtils.isEmpty(id)
                    && TextUtils.equals(resolutionInfo.defaultChoice, "1")) { //分辨率为空时，默认使用服务器默认。
                currenteResolutionID = resolutionInfo.id;
                return resolutionInfo;
            }
            // bitRate is matched against peakBitRate, not bitRate; the id is checked only when
            // that entry's peak bitrate does not match.
            if (bitRate != null && bitRate.equals(resolutionInfo.peakBitRate)) {
                return resolutionInfo;
            } else if (id != null && id.equals(resolutionInfo.id)) {
                return resolutionInfo;
            }
        }
        return null;
    }

    /**
     * 获取最小分辨率的 peakBitRate 码率
     **/
    public String getMinBitRate(List<ResolutionInfo> resolutionInfoList) {
        // Compares peak bitrates as integers but returns the original string; for peaks "3000",
        // "1500" and "2000" it returns "1500". An empty list returns "" and non-numeric text
        // throws NumberFormatException.
        if (resolutionInfoList == null) {
            return null;
        }
        String minPeakBitRate = "";
        for (int i = 0; i < resolutionInfoList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionInfoList.get(i);
            if (minPeakBitRate.isEmpty()) {
                minPeakBitRate = resolutionInfo.peakBitRate;
            } else {
                if (Integer.parseInt(minPeakBitRate) > Integer.parseInt(resolutionInfo.peakBitRate)) {
                    minPeakBitRate = resolutionInfo.peakBitRate;
                }
            }
        }

        return minPeakBitRate;
    }

    public void recordSceneEvent(String sceneId, String extraInfo) {
        // Does nothing for empty extraInfo; otherwise extraInfo must be JSON, and a missing key
        // ends processing in the JSONException catch.
        LogUtils.i(TAG, "recordSceneEvent " + sceneId + extraInfo);
        try {
            if (!TextUtils.isEmpty(extraInfo)) {
                JSONObject extraJson = new JSONObject(extraInfo);
                // Switch start: notes the time and resolves source and destination by peak
                // bitrate; method SCENE_YES records the event with the automatic-switch
                // thresholds, any other method records the plain event.
                if (TextUtils.equals(sceneId, getString(R.string.privilin_hmcp_scene_crst))) {
                    mResolutionSwitchStartTime = System.currentTimeMillis();
                    mResolutionNow = getResolution(mResolutionList, extraJson.getString("source"), null);
                    ResolutionInfo resolutionDes = getResolution(mResolutionList, extraJson.getString("des"), null);
                    mSceneMethod = extraJson.getInt("method");
                    if (mResolutionNow != null && resolutionDes != null) {
                        if (mSceneMethod == SCENE_YES) {
                            ReportChangeResolutionStart reportChangeResolutionStart = new ReportChangeResolutionStart(mResolutionNow.id, mResolutionNow.bitRate, resolutionDes.id, resolutionDes.bitRate, mAutoSwitchDuration, mAutoSwitchFrozentime, mAutoSwitchDetectInterval, mDelayThresholdPercent);
                            CountlyUtil.recordEvent("12011", JsonUtil.toJsonString(reportChangeResolutionStart));
                        } else {
                            ReportChangeResolutionInfo reportChangeResolutionStart = new ReportChangeResolutionInfo(mResolutionNow.id, mResolutionNow.bitRate, resolutionDes.id, resolutionDes.bitRate);
                            CountlyUtil.recordEvent("12014", JsonUtil.toJsonString(reportChangeResolutionStart));
                        }
                    }
                } else if (TextUtils.equals(sceneId, getString(R.string.privilin_hmcp_scene_cred))) {
                    long mResolutionSwitchEndTime = System.currentTimeMillis();
                    int sceneResult = extraJson.getInt("result");
                    ResolutionInfo resolutionSwitchResult = getResolution(mResolutionList, extraJson.getString("cur_rate"), null);
                    // Needs the source resolved at switch start; without a prior start scene
                    // mResolutionNow is null and nothing is reported.
                    if (mResolutionNow != null && resolutionSwitchResult != null) {
                        ReportChangeResolutionEnd changeResolutionManualInfo = new ReportChangeResolutionEnd(mResolutionNow.id, mResolutionNow.bitRate, resolutionSwitchResult.id, resolutionSwitchResult.bitRate, "-1");
                        if (mSceneMethod == SCENE_YES) {
                            if (sceneResult == 1) {  //成功
                                changeResolutionManualInfo.interval = "" + (mResolutionSwitchEndTime - mResolutionSwitchStartTime);
                                CountlyUtil.recordEvent("12012", JsonUtil.toJsonString(changeResolutionManualInfo));
                            } else if (sceneResult == 0) {   //失败

                                changeResolutionManualInfo.interval = "-1";
                                CountlyUtil.recordEvent("12013", JsonUtil.toJsonString(changeResolutionManualInfo));
                            }
                        } else if (mSceneMethod == SCENE_NO) {
                            if (sceneResult == 1) {  //成功
                                changeResolutionManualInfo.interval = "" + (mResolutionSwitchEndTime - mResolutionSwitchStartTime);
                                CountlyUtil.recordEvent("12015", JsonUtil.toJsonString(changeResolutionManualInfo));
                            } else if (sceneResult == 0) {   //失败
                                changeResolutionManualInfo.interval = "-1";
                                CountlyUtil.recordEvent("12016", JsonUtil.toJsonString(changeResolutionManualInfo));
                            }
                        }

                    }

                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            CountlyUtil.recordErrorEvent("recordSceneEvent::JSONException=>" + Log.getStackTraceString(jsonException));
        }
    }

    /**
     * 消息推送
     *
     * @param sceneId
     * @param sceneData
     */
    public void sendSceneChangedMessage(String sceneId, String sceneData) {
        recordSceneEvent(sceneId, sceneData);
        CountlyUtil.recordEvent("13505", sceneId);
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put(getString(R.string.privilin_hmcp_scene_id), sceneId);
        jsonObject.put(getString(R.string.privilin_hmcp_scene_extra_info), sceneData);

        if (uiListener != null) {
            uiListener.onSceneChanged(jsonObject.toJSONString());
        }
        if (mListener != null) {
            mListener.onSceneChanged(jsonObject.toJSONString());
        }
    }

    @Override
    public boolean isPlaying() {
        // Needs a playback state here and also the adapter's own playing flag.
        return isInPlaybackState() && mHmRtcAdapter.isPlaying();
    }

    public boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback; so does any state
        // while the adapter is missing, which makes the result false.
        return (mHmRtcAdapter != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }


    /**
     * Used by startPlay when the RTC link is already up. No new first frame will arrive, so the
     * start-play and first-frame statuses are sent directly, with the same scene logic as start.
     */
    public void fastResolutionSceneHandle() {
        // Cloud service state 3 goes to the UI listener first, before the status callbacks.
        CloudStateSend(3);
        LogUtils.d(TAG, "Fast resolution->CloudStateSend(STATE_PLAYING)");
        if (uiListener != null) {
            uiListener.HmcpPlayerStatus(StatusCallbackUtil.getCallbackData(Constants.STATUS_START_PLAY, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_START_PLAY");
            uiListener.HmcpPlayerStatus(StatusCallbackUtil.getCallbackData(Constants.STATUS_FIRST_FRAME_ARRIVAL, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_FIRST_FRAME_ARRIVAL");
        }

        if (mCurResolution != null && mSetResolution != null
                && !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitchSuccess====");
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put(getString(R.string.privilin_hmcp_scene_result), 1);  //切换成功
            object.put(getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
            object.put(getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
            sendSceneChangedMessage(getString(R.string.privilin_hmcp_scene_cred), object.toJSONString());

        } else {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitch faile====");
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put(getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution != null ? mSetResolution.peakBitRate : "");
            sendSceneChangedMessage(getString(R.string.privilin_hmcp_scene_play), object.toJSONString());
        }

        // Marks playing and adopts the target resolution without any connect, then resets the
        // adapter's stream info for the new resolution.
        mCurrentState = STATE_PLAYING;
        mCurResolution = mSetResolution;
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.resetStreamInfo();
        }
    }


    //------------------------------------------------------------------------------------RTC


    private void initRenders() {
        // The list is cleared and then refilled, so the isEmpty check always passes and exactly
        // mCurrentRender is added.
        mAllRenders.clear();
        if (mAllRenders.isEmpty()) {
            mAllRenders.add(mCurrentRender);
        }
        mCurrentRender = mAllRenders.get(mCurrentRenderIndex);
        // The frame proxy is detached from the old renderer before it is replaced; onIDRDecoded
        // and setHmFrameCallback attach it to the new one.
        if (mRenderView != null)
            mRenderView.setFrameProxy(null);
        setRender(mCurrentRender);
    }

    @Override
    public void onExitGame() {
        if (mListener != null) {
            Message message = new Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;// 主动退出、主动关闭游戏
            payload.uid = CountlyUtil.mUID;
            payload.description = "Exit Privilin cloud";
            message.payload = payload.toString();
            mListener.onMessage(message);
        }

    }

    @Override
    public void setUIListener(HmcpUIListener listener) {
        uiListener = listener;
    }

    public void CloudStateSend(int state) {
        if (uiListener != null) {
            uiListener.CloudServiceState(state);
        }
    }


    @Override
    public Bitmap getShortcut() {
        // Only the texture renderer can hand back a bitmap; surface rendering returns null.
        if (mRenderView instanceof RtcTextureViewRenderer) {
            return ((RtcTextureViewRenderer) mRenderView).getBitmap();
        }
        return null;
    }


    /**
     * Plain holder, set and read only through the accessors below.
     */
    public SurfaceTexture surfaceTexture;

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }


    //stop 时候保持断流否
    public void setCloseStream(boolean isCloseStream) {
        // Device models listed in surfaceTypeList always get true whatever the caller passes;
        // other models use the argument.
        List<String> surfaceTypeList = HmcpManager.getInstance().surfaceTypeList;
        if (surfaceTypeList != null && surfaceTypeList.size() > 0 && surfaceTypeList.contains(Build.MODEL)) {
            closeStream = true;
        } else {
            closeStream = isCloseStream;
        }
    }

    public boolean getCloseStream() {
        return closeStream;
    }


    /**
     * 首帧超时
     */
    private void startFirstFrameTimer() {
        LogUtils.i(TAG, "==FirstFrameTimer start is call, mFirstFrameTimer: " + mFirstFrameTimer);
        // Cancels any running timer first, so at most one first-frame timer exists.
        cancelFirstFrameTimer();
        mFirstFrameTimer = new FirstFrameTimer();
        mFirstFrameTimer.start();
    }

    public void cancelFirstFrameTimer() {
        // Cancel errors are logged and swallowed; the field is cleared either way, so a second
        // call does nothing.
        LogUtils.i(TAG, "cancelFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);
        if (mFirstFrameTimer != null) {
            try {
                //判断是否执行过释放资源，保证释放无异常
                mFirstFrameTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelFirstFrameTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelFirstFrameTimer got Exception: " + e.toString());
            }
            mFirstFrameTimer = null;
        }
    }

    /**
     * Tick interval equals the total duration, so onTick does no work and only onFinish matters.
     */
    public class FirstFrameTimer extends CountDownTimer {

        public FirstFrameTimer() {
            super(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "==FirstFrameTimer is time out");
            // Releases before reporting, so when the error listener is told of the timeout both
            // timers and the RTC link are already gone.
            release(true);
            onVideoError(FIRST_FRAME_TIMEOUT_ERROR, FIRST_FRAME_TIMEOUT_ERROR, "First frame timeout");
        }
    }


    @Override
    //IDR交帧成功
    public void onIDRArrived(long l) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRArrived");
    }

    @Override
    //IDR解码成功
    public void onIDRDecoded(long l) {
        // The first decoded IDR frame is where the frame proxy goes onto the renderer, replacing
        // the null set in initRenders.
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRDecoded");
        if (mRenderView != null) {
            if (mFrameDataProxy != null)
                mRenderView.setFrameProxy(mFrameDataProxy.getFrameCallbackImp());
        }
    }

    @Override
    //IDR准备渲染
    public void onIDRReadyToRender(long l) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRReadyToRender");
    }

    @Override
    //IDR渲染成功
    public void onIDRRendered(long l) {
        // A rendered IDR frame is treated as the first frame and drives onFirstFrameArrival.
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRRend");
        onFirstFrameArrival();
    }


    @Override
    public void onFps(int fps) {
        mPlayerFPS = fps;
    }

    @Override
    public void onBitrate(long bitrate) {
        mPlayerBitRate = bitrate;
    }

    @Override
    public void onFrameDecode(int time) {
        mPlayerDecodeTime = time;
    }

    @Override
    public void onFrameResolution(long width, long heigh) {

        // A zero width or height is ignored; this also keeps updateVideoSize from dividing by a
        // zero height.
        if (width == 0 || heigh == 0) {
            return;
        }
        mVideoWidth = (int) width;
        mVideoHeight = (int) heigh;
        if (mRenderView != null) {
            updateVideoSize(mVideoWidth, mVideoHeight);
        }
    }

    @Override
    //连接成功回调
    public void onConnected() {
        LogUtils.i(TAG, "==mHmRtcAdapter->onConnected");
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isWebrtcConnectSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isWebrtcConnectSuccess");
        }
        cancelConnectTimeOutTimer();    //取消连接超时定时器
        startFirstFrameTimer();    //开始首帧超时计时
        mCurrentState = STATE_PREPARED;

        if (mRequestManager != null) {
            mRequestManager.setResultNetData("videoUrl", "success", "", mPrepareStartTime);
        }

        reconnectCount = 0;
        start();
    }

    @Override
    //连接失败回调
    public void onConnectFailed(String s) {
        cancelConnectTimeOutTimer();    //取消连接超时定时器
        cancelFirstFrameTimer();    //取消起拉流失败定时器
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isWebrtcConnectFailed = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isWebrtcConnectFailed");
        }
        mCurrentState = STATE_ERROR;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(null, 0, 0);
        }
    }

    @Override
    public void onDisconnect(String s) {
        LogUtils.d(TAG, "RTC onDisconnect: " + s);
        LogUtils.d(TAG, "Rtc connect is " + mHmRtcAdapter.isConnected());
        reconnectRtc(true);
    }

    @Override
    public void onSignalStatus(String s) {

    }

    @Override
    //signal1连接成功
    public void onSignalConnected() {
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isSignalConnectSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isSignalConnectSuccess");
        }
    }

    @Override
    public void onSignalDisconnected() {
        LogUtils.d(TAG, "==onSignalDisconnected");
    }

    @Override
    public void onSignalV2Status(String s) {

    }

    @Override
    //signal2连接成功
    public void onSignalV2Connected() {
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isSignalConnectSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set isSignalConnectSuccess");
        }
    }

    @Override
    public void onSignalV2Disconnected() {
        LogUtils.d(TAG, "==onSignalV2Disconnected");
    }

    @Override
    public void onSignalV2RecvOffer() {
        LogUtils.d(TAG, "==onSignalV2RecvOffer");
    }

    @Override
    public void onSignalSendMessage(String to, String eventName, JSONObject jsObject) {
        if ("answer".equalsIgnoreCase(eventName)) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isSendAnswer = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isSendAnswer");
            }
        } else if (!"join".equalsIgnoreCase(eventName) && "candidate".equalsIgnoreCase(eventName)) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isSendCandidate = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isSendAnswer");
            }
        }
    }

    @Override
    public void onSignalReceiveMessage(String type, String data) {
        // The candidate test is a case-sensitive substring match, while offer needs the whole
        // type, ignoring case.
        if (type.contains("candidate")) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isReceiveCandidate = true;

            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isReceiveCandidate");
            }
        } else if ("offer".equalsIgnoreCase(type)) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isReceiveOffer = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isReceiveOffer");
            }
        }
    }

    @Override
    public void onCreateAnswer() {
    }

    @Override
    public void onRtcError(String error) {
    }


    @Override
    public void onCatchExceptionMsg(String exceptionMsg, boolean reportOnly) {
        if (!reportOnly) {
            String errorCode = "100666018-" + mCloudId;
            showRetryPrompt("prompt_hmcp_error", errorCode, exceptionMsg);
        }
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback frameCallback) {
        if (mFrameDataProxy != null)
            mFrameDataProxy.setHmFrameCallback(frameCallback);
        if (mRenderView != null) {
            if (mFrameDataProxy != null)
                mRenderView.setFrameProxy(mFrameDataProxy.getFrameCallbackImp());

        }
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback hmStreamerIPCallback) {
        this.mHmStreamerIPCallback = hmStreamerIPCallback;
    }

    @Override
    public void onCurrentIpAddress(JSONObject ipList) {
        if (mHmStreamerIPCallback != null) {
            mHmStreamerIPCallback.onConnectionIPChanged(ipList);
        }
    }


    /**
     * Stream sizes at least as large as the screen on both sides play at native size. Otherwise
     * the height is fitted to the screen's short side, and the width keeps the aspect ratio with
     * integer division.
     */
    private void updateVideoSize(int videoWidth, int videoHeight) {
        int showWidth = 0, showHeight = 0;
        if (screenWidth == 0 && screenHeight == 0) {
            // 只在第一次设置，后续不再设置。
            screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }
        if (screenWidth <= videoWidth
                && screenHeight <= videoHeight) { // 端的宽高小于码流的宽高播放原图
            showWidth = videoWidth;
            showHeight = videoHeight;
        } else {
            // Worked case: a 1920x1080 landscape screen with a 1280x720 stream gives height 1080
            // and width 1080*1280/720 = 1920. In portrait the short side is screenWidth, so a
            // 1080-wide screen gives the same 1920x1080 size, which the 90-degree rotation then
            // turns.
            if (mOrientation == ScreenOrientation.PORTRAIT) {  //宽高替换
                showHeight = screenWidth;
                showWidth = screenWidth * videoWidth / videoHeight;
            } else {
                showHeight = screenHeight;
                showWidth = screenHeight * videoWidth / videoHeight;
            }
        }
        // Cached for the layout listener in changeRenderRotation, which compares the renderer's
        // real size against these values.
        mShowWidth = showWidth;
        mShowHeight = showHeight;
        String msg = "Streaming size[ width=" + videoWidth + ", height=" + videoHeight +
                "], RenderView size[ width=" + showWidth + ", height=" + showHeight + "]";
        CountlyUtil.recordEvent("13422", msg);
        LogUtils.d(TAG, "==onMeasure: " + msg);
        mRenderView.setVideoSize(showWidth, showHeight);
    }


    public void showScreenCover() {
        if (screenCover == null) {
            // When the renderer sits at child 0, the cover goes in at index 1 so it lies just
            // above the video; otherwise it goes in first.
            View surfaceView = getChildAt(0);
            int coverPosition = (surfaceView instanceof IRenderView ? 1 : 0);

            // Black full-size cover created on first use and reused afterwards; hideScreenCover
            // only makes it GONE.
            screenCover = new ImageView(getContext());
            screenCover.setBackgroundColor(Color.BLACK);
            screenCover.setTag("screen_cover");
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            addView(screenCover, coverPosition, flp);
        }
        if (screenCover.getVisibility() == View.VISIBLE) {
            return;
        }
        screenCover.setVisibility(View.VISIBLE);
    }

    public void hideScreenCover() {
        if (screenCover == null) {
            return;
        }
        screenCover.setVisibility(View.GONE);
    }

    /**
     * Forwards the WebRTC core's statistics events to Countly, using the no-data overload when
     * eventData is null; the private constructor limits creation to this class, which installs one
     * in initVideoView.
     */
    public static class HmCountlyEventRecorder implements HmRtcAdapter.HmCountlyEventRecorderCallback {
        private HmCountlyEventRecorder() {
        }

        @Override
        public void recordCountlyEvent(String eventKey, String eventData) {
            if (eventData != null) {
                CountlyUtil.recordEvent(eventKey, eventData);
            } else {
                CountlyUtil.recordEvent(eventKey);
            }
        }
    }

    public void disconnectRtc(boolean destroyView) {
        LogUtils.d(TAG, "sdk to disconnect rtc");
        // Callbacks are detached before disconnect, so if disconnecting raises onDisconnect it
        // does not reach reconnectRtc and reopen the link.
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.setHmStreamerCallback(null);
            mHmRtcAdapter.setHmPlayerCallback(null);
            mHmRtcAdapter.disconnect();
            stopReportClockDiffLatency();
        }
    }

    public void reconnectRtc(boolean isReset) {
        // true (from onDisconnect) restarts the count, and false (from the connect timer) keeps
        // adding. With a limit of 3, three timer expiries each reopen the link and the fourth
        // reaches the failure branch.
        if (isReset) {
            reconnectCount = 0;
        }
        if (reconnectCount < Constants.CONFIG_RTC_RETRY_COUNT) {
            LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and reconnect");
            reconnectCount++;
            CountlyUtil.recordEvent("13231");
            // Each retry is a full openVideoAndAudio, which releases with the target kept and arms
            // a new connect timer, so one expiry leads to the next attempt.
            openVideoAndAudio();
        } else {
            if (Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH) {
                // A pending stream URL blocks the RTMP handoff, and nothing else is done for this
                // failure.
                if (isWaitStreamUrlPre()) {
                    String waitStreamUrlError = "Switch to RTMP cancel because pooled restart receive op4.5 but not receive op5";
                    LogUtils.d(TAG, waitStreamUrlError);
                    CountlyUtil.recordEvent("12200", waitStreamUrlError);
                    return;
                }
                // The handoff is reported only as error -2/-2 to the error listener; this view
                // does not release anything on that path.
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, RTC_CONNECT_TIMEOUT_ERROR, RTC_CONNECT_TIMEOUT_ERROR);
                }
            } else {
                LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and out of reconnect times");
                // Without the RTMP switch the failure is reported to Countly and to the HMCP error
                // callback with code 100666010, followed by the cloud id when one exists, and the
                // view then releases fully.
                String errorCode = "100666010";
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode = errorCode + "-" + mRequestManager.getCloudId();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("eventDataVer", "1.0");
                    jsonObject.put("version", "1.0");
                    if (cloudPlayInfo != null) {
                        jsonObject.put("statusCode", cloudPlayInfo.reportStatusCode);
                    }
                    jsonObject.put("stopByApp", 0);
                    jsonObject.put("errorCode", errorCode);
                    LogUtils.i(TAG, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CountlyUtil.recordEvent("13053", jsonObject.toString());
                String rootCause = "reconnect RTC";
                callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("rootCause", rootCause).put("errorMessage", getString(R.string.privilin_hmcp_net_timeout)), 23);
                release(true);

            }
        }
    }


    /**
     * webrtc连接超时回调
     */
    public class ConnectTimeOutTimer extends CountDownTimer {
        public ConnectTimeOutTimer() {
            // Duration and tick interval are both the configured connect timeout, so only onFinish
            // does anything.
            super(Constants.wertcConnectTimeout, Constants.wertcConnectTimeout);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isWebrtcConnectTimeout = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isWebrtcConnectTimeout");
            }
            // Passes false so timeouts add to the retry count, unlike disconnects.
            reconnectRtc(false);
        }
    }

    private void startConnectTimeOutTimer() {
        // Cancels any earlier timer first, so a reconnect never leaves two connect timers running.
        cancelConnectTimeOutTimer();
        mConnectTimeOutTimer = new ConnectTimeOutTimer();
        mConnectTimeOutTimer.start();
        LogUtils.i(TAG, "==ConnectTimeOutTimer start is call, ConnectTimeOutTimer: " + mConnectTimeOutTimer);
    }

    public void cancelConnectTimeOutTimer() {
        // Same pattern as cancelFirstFrameTimer: cancel errors are logged and swallowed, and the
        // field is always cleared.
        LogUtils.i(TAG, "cancelConnectTimeOutTimer is call, cancelConnectTimeOutTimer: " + mConnectTimeOutTimer);
        if (mConnectTimeOutTimer != null) {
            try {
                //判断是否执行过释放资源，保证释放无异常
                mConnectTimeOutTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelConnectTimeOutTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelConnectTimeOutTimer got Exception: " + e.toString());
            }
            mConnectTimeOutTimer = null;
        }
    }

    @Override
    public void setColorMode(ColorMode colorMode, ColorModeListener listener) {
        if (colorMode == null) {
            String msg = "set color mode fail, ColorMode is null";
            LogUtils.d(TAG, msg);
            if (listener != null) {
                listener.onColorModeResult(false, msg);
            }
            return;
        }

        boolean modeCheckPass = checkColorMode(colorMode.getMode());

        if (!modeCheckPass) {
            String msg = "set color mode fail, illegal mode: " + colorMode.getMode();
            LogUtils.d(TAG, msg);
            if (listener != null) {
                listener.onColorModeResult(false, msg);
            }
            return;
        }

        if (mRenderView == null) {
            String msg = "set color mode fail, Render is not init";
            LogUtils.d(TAG, msg);
            if (listener != null) {
                listener.onColorModeResult(false, msg);
            }
            return;
        }

        // Mode 1 turns the renderer's panda mode on and mode 0 turns it off; the returned flag
        // decides success.
        boolean enable = mRenderView.enablePandaMode(colorMode.getMode() == 1);

        if (enable) {
            mColorMode.setMode(colorMode.getMode());
            String msg = "set color mode success";
            LogUtils.d(TAG, msg);
            if (listener != null) {
                listener.onColorModeResult(true, null);
            }
        } else {
            String msg = "set color mode fail";
            LogUtils.d(TAG, msg);
            if (listener != null) {
                listener.onColorModeResult(false, msg);
            }
        }
    }

    /**
     * 检查传入的 mode 是否合法
     *
     * @param mode
     * @return
     */
    private boolean checkColorMode(int mode) {

        if (mode == 0 || mode == 1) {
            return true;
        } else {
            return false;
        }
    }

}
