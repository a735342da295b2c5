/*
 * Plays a cloud stream through two ijkplayer instances: one for video, drawn into a render view
 * that can be swapped, and one for audio, all on top of AbsIjkVideoView. A convert method first
 * rewrites the video and audio URLs by resolving their hosts through DnsManager. startPlay then
 * reads tuning values from the meta info map and opens both players. Video starts once it is
 * prepared and, where the render view needs it, a surface of matching size exists; audio starts as
 * soon as its own player is prepared. Each open starts a first-frame countdown;
 * onFirstFrameArrival cancels it, and if it runs out the players are released and an error is
 * reported. mCurrentState and mTargetState let prepare callbacks, surface callbacks and start()
 * agree on when playback begins, while native frame-delay callbacks become scene-change messages
 * and stopPlay tears everything down.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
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
import android.widget.MediaController;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.ReportBaseFailed;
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
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.dns.interfaces.DnsConvertCallback;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ConnectivityCheck;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.Utils;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;
import tv.privilin.ijk.media.player.IjkTimedText;
import tv.privilin.ijk.media.player.ijkFrameRenderingStartedCallback;

/**
 * Serves as the MediaController.MediaPlayerControl for the video player and as the listener for
 * native frame-delay callbacks registered through CcallJava. onSwitchResolution in this class only
 * returns false.
 */
public abstract class IjkVideoView extends AbsIjkVideoView implements MediaController.MediaPlayerControl, CcallJava.OnFrameDelayListener {
    /**
     * Tag string passed to newWakeLock when initVideoView creates the full wake lock.
     */
    public static final String MY_LOCK = "My Lock";
    public static final int reportPeriod = 5;
    /**
     * Passed as both the what and the extra code to onVideoError when FirstFrameTimer runs out; it
     * is a separate meaning from STATE_ERROR even though both hold -1.
     */
    private static final int FIRST_FRAME_TIMEOUT_ERROR = -1;
    /**
     * Internal player states. The playing state is written as the literal 3 wherever it is used
     * (start, startPlay, the prepared and surface callbacks) and has no named constant here.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    /**
     * Static, and replaced by a new instance in every initVideoView, so the most recently built
     * view owns it; the two prepared listeners set its connect-success flags and stopPlay resets
     * it.
     */
    public static CloudPlayInfo cloudPlayInfo;
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    // all possible internal states
    public static final int STATE_IDLE = 0;
    public int mPostErrorCount;
    public PowerManager.WakeLock mWakeLock;

    //Screen Orientation
    public static final int ROM_ORIENTATION_LANDSCAPE = 0;
    public static final int ROM_ORIENTATION_PORTRAIT = 3;
    public static final int ROM_ORIENTATION_PORTRAIT_NAGTIVE = 1;
    public static final int ROM_ORIENTATION_HANDSTAND = 2;

    public static final int SCENE_NO = 0;
    public static final int SCENE_YES = 1;

    private String TAG = IjkVideoView.class.getSimpleName();

    /**
     * Set only by getResolution, when it falls back to the entry whose defaultChoice is "1".
     */
    public String currenteResolutionID;
    public long initTimestamp;
    public boolean isNeedShowSwitchSuccess;
    /**
     * Playable URLs after DNS rewriting, so they may contain an address in place of the host.
     * start, pause, stopPlay and openVideoAndAudio all return early unless both are non-empty, and
     * stopPlay nulls both at the end.
     */
    private String mVideoPath;
    private String mAudioPath;
    /**
     * Host and port from the original video URL, used by onVideoError to report network failures;
     * they are null and -1 when URL parsing fails.
     */
    private String mVideoHost;
    private int mVideoPort;
    /**
     * Address the video host resolved to; onVideoError passes it to DnsManager.networkFailed and
     * ConnectivityCheck.
     */
    private String mVideoResloveIp;
    /**
     * Auto-switch and delay tuning values that startPlay reads from mMetaInfos as strings, each
     * with a default. The resolution-switch start report copies them in unchanged.
     */
    public String mAutoSwitchDetectInterval;
    public String mAutoSwitchDuration;
    public String mAutoSwitchFrozentime;
    public String mAutoSwitchPlayTimeDelay;
    public String mDelayCalculateInterval;
    public String mDelayThresholdPercent;
    public String mMinResolutionLevel;
    public int mBitRate;
    public String mCloudId;
    /**
     * Resolution now on screen. start() copies mSetResolution into it after starting video, and
     * the pair is compared to decide between a switch-end scene and a plain play scene.
     */
    public ResolutionInfo mCurResolution;
    /**
     * Resolution requested for the next start. Its bitRate feeds getCurrentBitRate, and its id and
     * rates go into the start-stream report and the scene messages.
     */
    public ResolutionInfo mSetResolution;
    /**
     * Source resolution captured when a switch-start scene is recorded, and reused when the
     * matching switch-end scene is reported.
     */
    private ResolutionInfo mResolutionNow;
    public ResolutionInfo resolutionInfo;
    public List<ResolutionInfo> mResolutionList;
    /**
     * Wall-clock time of the last switch-start scene; the switch-end report's interval is measured
     * from it.
     */
    private long mResolutionSwitchStartTime;
    /**
     * Method value from the last switch-start scene. At switch end, 1 and 0 pick different report
     * events, and any other value reports nothing.
     */
    private int mSceneMethod = 0;
    /**
     * Countdown for the first frame. startFirstFrameTimer replaces it, and cancelFirstFrameTimer
     * cancels it and sets it to null.
     */
    private FirstFrameTimer mFirstFrameTimer;
    /**
     * Created in initVideoView without a Looper argument, so it posts to the Looper of the thread
     * that built the view. Native callbacks use it to reach that thread.
     */
    public Handler mHandler;
    public Timer mTimer;
    public IntroImageInfo mIntroImageInfo;
    public List<TipsInfo> mTipsInfo;
    public boolean mIsFirstGetCloudService;
    public boolean mLodingShow;
    /**
     * Latest raw statistics stored by notifyStasticInfo: type 0 sets bitrate and frame size, 1
     * sets FPS, 2 sets decode time.
     */
    public long mPlayerBitRate;
    public long mPlayerDecodeTime;
    public long mPlayerFPS;
    public String mPlayerFrameSize;
    public int mPlayerLatency;
    public IRenderView mRenderView;
    /**
     * Size last given by onSurfaceChanged. onPrepared compares it with the video size to decide
     * whether to start without waiting for another surface change.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Stream size and sample aspect ratio read from the player in the size-changed and prepared
     * callbacks; zero means not known yet.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    /**
     * Base rotation chosen in createPlayer and on rotation-info events: 90 in portrait, 0
     * otherwise.
     */
    private int mVideoRotationDegree;
    public JSONObject object;
    public SurfaceTexture surfaceTexture;
    /**
     * mCurrentState is the state the player is actually in; mTargetState is what the caller last
     * asked for. Later callbacks (prepared, surface changed) check that the target is 3 before
     * calling start().
     */
    public int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    public boolean turnOffVideo = false;
    public boolean isShowTime = true;
    public int verticalBackground = -1;
    public boolean mSwitchAuto = false;
    /**
     * Value passed to the ijkplayer "mediacodec" option; createPlayer logs 1 as hardware decoding
     * and any other value as software decoding.
     */
    public int decodeType = 1;
    public boolean isGameStart = false;
    /**
     * Timestamps sent with the network-result reports for the video and audio URLs; the seek pair
     * is written by seekTo and the seek-complete listener.
     */
    private long mPrepareStartTime = 0L;
    private long mAudioPrepareStartTime = 0L;
    private long mPrepareEndTime = 0L;
    private long mSeekStartTime = 0L;
    private long mSeekEndTime = 0L;

    /**
     * Each constructor forwards to the matching base constructor and then runs initVideoView, so
     * every instance gets a handler, a wake lock and a render view.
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

    /**
     * Returns the rewritten video URL, which may hold a resolved address instead of the original
     * host, or null after stopPlay.
     */
    @Override
    public String getStreamUrl() {
        return mVideoPath;
    }

    /**
     * Stores the video host and port, then asks DnsManager to resolve both hosts in one request;
     * applyResolvedAddresses rewrites the paths and calls convertFinish when the records arrive.
     * If parsing or the request throws, the raw paths are kept, host and port are cleared, and
     * convertFinish is posted to mHandler.
     */
    public void convertVideoAndAudioPathASync(String videoPath, String audioPath, DnsConvertCallback callBack) {
        try {
            URI videoUri = new URI(videoPath);
            final String videoHost = videoUri.getHost();
            mVideoHost = videoHost;
            mVideoPort = videoUri.getPort();

            // The audio URI is parsed after the video fields are set, so a bad audio URL reaches
            // the catch block, which clears them again.
            URI audioUri = new URI(audioPath);
            final String audioHost = audioUri.getHost();

            // Video host first, then audio host. The sync variant reads its results by position in
            // this same order.
            List<String> hosts = new ArrayList<>();
            hosts.add(videoHost);
            hosts.add(audioHost);
            DnsManager.getInstance().getHostAddressListASync(mAppContext, "convertVideoAndAudioPath", hosts,
                    dnsRecords -> applyResolvedAddresses(videoHost, videoPath, audioHost, audioPath, callBack, dnsRecords));
        } catch (Exception e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("setVideoAndAudioPathAsync with DnsManager got Exception: " + Utils.exceptionStackTrace(e));

            mVideoPath = videoPath;
            mAudioPath = audioPath;
            mVideoHost = null;
            mVideoPort = -1;
            // Posted rather than called directly, so the callback runs on the handler's thread
            // after this method has returned.
            mHandler.post(() -> notifyConvertFinished(callBack));
        }
    }

    /**
     * Reached only from the exception path of the async convert, hence the error-level log before
     * convertFinish.
     */
    private void notifyConvertFinished(DnsConvertCallback callBack) {
        if (callBack != null) {
            LogUtils.e(TAG, "convertVideoAndAudioPath happened exception then convertFinish");
            callBack.convertFinish();
        }
    }

    /**
     * Blocking version of the conversion. Both hosts are resolved in one call and each path gets
     * its host text replaced by the returned address; results are read by position, 0 for video
     * and 1 for audio. Any exception (a URI that does not parse, a short result list) falls back
     * to the raw paths with the video host cleared and the port set to -1.
     */
    public void convertVideoAndAudioPathSync(String videoPath, String audioPath) {
        try {
            URI videoUri = new URI(videoPath);
            final String videoHost = videoUri.getHost();
            mVideoHost = videoHost;
            mVideoPort = videoUri.getPort();

            URI audioUri = new URI(audioPath);
            final String audioHost = audioUri.getHost();

            List<String> hosts = new ArrayList<>();
            hosts.add(videoHost);
            hosts.add(audioHost);

            List<String> ips = DnsManager.getInstance().getHostAddressListSync(hosts);
            LogUtils.ifmt(TAG, "convertVideoAndAudioPathSync with DnsManager hosts: %s -> ips: %s", hosts, ips);
            // Stored as returned, before IPv6 formatting. The async path stores the formatted
            // value instead.
            mVideoResloveIp = ips.get(0);
            // The path is rewritten when the host is empty or the resolver returned something
            // other than the host itself. If the resolver echoes the host back unchanged, the
            // original path is kept.
            if (TextUtils.isEmpty(videoHost) || !videoHost.equalsIgnoreCase(ips.get(0))) {
                String ip = ips.get(0);
                boolean isIpv4 = Utils.isIpv4Address(ip);
                // IPv6 results go through getIpv6AddressStyle before the host is replaced in the
                // URL.
                if (!isIpv4) {
                    ip = Utils.getIpv6AddressStyle(ip);
                }
                mVideoPath = videoPath.replace(videoHost, ip);
            } else {
                mVideoPath = videoPath;
            }
            if (TextUtils.isEmpty(audioHost) || !audioHost.equalsIgnoreCase(ips.get(1))) {
                String ip = ips.get(1);
                boolean isIpv4 = Utils.isIpv4Address(ip);
                if (!isIpv4) {
                    ip = Utils.getIpv6AddressStyle(ip);
                }
                mAudioPath = audioPath.replace(audioHost, ip);
            } else {
                mAudioPath = audioPath;
            }
            // Both the old and new paths are URL-encoded before they go into the event text.
            CountlyUtil.recordEvent("12512", String.format(Locale.US, "convertVideoAndAudioPathSync videoPath %s -> %s, audioPath %s -> %s", URLEncoder.encode(videoPath), URLEncoder.encode(mVideoPath), URLEncoder.encode(audioPath), URLEncoder.encode(mAudioPath)));
            LogUtils.ifmt(TAG, "convertVideoAndAudioPathSync with DnsManager mVideoHost: %s, mVideoPort: %s, videoPath %s -> %s, audioPath %s -> %s", mVideoHost, mVideoPort, videoPath, mVideoPath, audioPath, mAudioPath);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("convertVideoAndAudioPathSync with DnsManager got Exception: " + Utils.exceptionStackTrace(e));

            mVideoPath = videoPath;
            mAudioPath = audioPath;
            mVideoHost = null;
            mVideoPort = -1;
        }
    }

    /**
     * The parameters are only checked and logged. The players open mVideoPath and mAudioPath, so
     * one of the convert methods must have run first with the same URLs. Empty input is recorded
     * as an error and nothing starts.
     */
    public void startPlay(String videoPath, String audioPath) {
        LogUtils.i(TAG, "startPlay===>" + videoPath + "===audioPath==>" + audioPath);
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath)) {
            CountlyUtil.recordErrorEvent("startPlay got bad videoPath: " + videoPath + " OR bad audioPath: " + audioPath);
            return;
        }
        // Loads the native player libraries before any player is created. native_profileBegin here
        // is paired with native_profileEnd in stopPlay.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("player/libijkplayer_privilin.so");

        // Each missing or empty key falls back to a string default: duration "0", detect interval
        // "500", play-time delay "150", frozen time "0", calculation interval "0". The two local
        // values are only logged.
        if (mMetaInfos != null) {
            mAutoSwitchDuration = mMetaInfos.get("switchBR_duration");
            mAutoSwitchDuration = TextUtils.isEmpty(mAutoSwitchDuration) ? "0" : mAutoSwitchDuration;

            mAutoSwitchDetectInterval = mMetaInfos.get("detect_interval");
            mAutoSwitchDetectInterval = TextUtils.isEmpty(mAutoSwitchDetectInterval) ? "500" : mAutoSwitchDetectInterval;

            mAutoSwitchPlayTimeDelay = mMetaInfos.get("frameDelayInfo_triggerDelayTimeSinceLastCheck");
            mAutoSwitchPlayTimeDelay = TextUtils.isEmpty(mAutoSwitchPlayTimeDelay) ? "150" : mAutoSwitchPlayTimeDelay;

            mAutoSwitchFrozentime = mMetaInfos.get("switchBR_frozentime");
            mAutoSwitchFrozentime = TextUtils.isEmpty(mAutoSwitchFrozentime) ? "0" : mAutoSwitchFrozentime;

            mDelayCalculateInterval = mMetaInfos.get("frameDelayInfo_interval");
            mDelayCalculateInterval = TextUtils.isEmpty(mDelayCalculateInterval) ? "0" : mDelayCalculateInterval;

            String mFrameDelayInfo_isReportDetailInfo = mMetaInfos.get("frameDelayInfo_isReportDetailInfo");
            mFrameDelayInfo_isReportDetailInfo = TextUtils.isEmpty(mFrameDelayInfo_isReportDetailInfo) ? "0" : mFrameDelayInfo_isReportDetailInfo;

            String mFrameDelayStartDelayTime = mMetaInfos.get("frameDelayStartDelayTime");
            mFrameDelayStartDelayTime = TextUtils.isEmpty(mFrameDelayStartDelayTime) ? "0" : mFrameDelayStartDelayTime;

            LogUtils.d(TAG, "mAutoSwitchDuration = " + mAutoSwitchDuration + ";mAutoSwitchDetectInterval = "
                    + mAutoSwitchDetectInterval + ";mAutoSwitchPlayTimeDelay = " + mAutoSwitchPlayTimeDelay
                    + ";mAutoSwitchFrozentime = " + mAutoSwitchFrozentime + ";mDelayCalculateInterval = "
                    + mDelayCalculateInterval + ";mFrameDelayInfo_isReportDetailInfo = " + mFrameDelayInfo_isReportDetailInfo
                    + ";mFrameDelayStartDelayTime = " + mFrameDelayStartDelayTime + ";");
        }
        // Registers this view for native frame-delay callbacks; stopPlay unregisters it by passing
        // null.
        CcallJava.setOnFrameDelayListener(this);
        // delay_time is parsed as whole milliseconds, and only positive values reach native code.
        // For example "200" calls setFrameDelayMillis(200), "0" and "-5" are skipped, and
        // non-numeric text is recorded as an error and ignored.
        String str_delay_time = getMetaInfoByKey("delay_time");
        if (!TextUtils.isEmpty(str_delay_time)) {
            try {
                int delayTimeMillis = Integer.parseInt(str_delay_time);
                if (delayTimeMillis > 0) {
                    String returnInfo = CcallJava.setFrameDelayMillis(delayTimeMillis);
                    LogUtils.i(TAG, "setFrameDelayMillis===>" + delayTimeMillis + "return==>:" + returnInfo);
                }
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, e.toString());
                CountlyUtil.recordErrorEvent("delayTimeMillis::NumberFormatException=>" + Log.getStackTraceString(e));
            }
        }
        // Opens and prepares both players; playback itself waits for the prepared callback.
        setVideoURI();
        TimeUtil.MediaCodecCreate = System.currentTimeMillis();
        LogUtils.i(TAG, "startPlay===>isShow==>" + isShown());
        // start() is called only while the view is shown. In either case the target becomes 3
        // afterwards, so the prepared and surface callbacks start video once it is ready.
        if (isShown()) {
            start();
        }
        // 3: playing
        mTargetState = 3;
    }

    /**
     * Full stop: rebuilds the render view and sends the stop callback.
     */
    public void stopPlay() {
        stopPlay(true, true);
    }

    /**
     * Input hiding and the stop callback run even when no stream is set. The early return skips
     * teardown when either path is empty, such as on a second stop. The render view is rebuilt
     * before release, which detaches the old view from the player, and then both release calls run
     * doRelease. The second call finds the players already null and only repeats the audio-focus
     * and upload steps.
     */
    public void stopPlay(boolean needInitRender, boolean needCallbackStop) {
        mHmIMEManager.hideInput();
        isStartIM = false;
        LogUtils.i(TAG, "==stopPlay===" + mVideoPath + "===audioPath==>" + mAudioPath);
        if (cloudPlayInfo != null) cloudPlayInfo.reset();
        if (needCallbackStop) {
            onPlayerStop();
        }
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            return;
        }
        if (needInitRender) {
            initRenders();
        }
        stopPlayback();
        CcallJava.setOnFrameDelayListener(null);
        release(true);
        IjkMediaPlayer.native_profileEnd();

        // Clearing the paths turns later start and pause calls into no-ops until a convert method
        // sets them again.
        mVideoPath = null;
        mAudioPath = null;
    }

    /**
     * Hook called at the start of every doRelease, before the players are torn down; it is empty
     * here.
     */
    public void onPlayerRelease() {
    }

    /**
     * Sends status code 3 to the UI through UiMessageSend.
     */
    public void onPlayerStop() {
        UiMessageSend(StatusCallbackUtil.getCallbackData(3, ""));
    }

    public String getString(int resourceId) {
        return ResourceManager.getString(resourceId);
    }

    /**
     * Runs from every constructor. It replaces the static cloudPlayInfo, sets both orientation
     * fields to landscape, takes the render type from HmcpManager and creates the first render
     * view through initRenders. Both states begin at idle.
     */
    private void initVideoView(Context context) {
        cloudPlayInfo = new CloudPlayInfo();
        mOrientationOrigin = mOrientation = ScreenOrientation.LANDSCAPE;
        mCurrentRender = HmcpManager.getInstance().getVideoViewType();
        // The log treats any value other than RENDER_SURFACE_VIEW as a texture view.
        LogUtils.d(TAG, "initVideoView-> set render type: " + ((mCurrentRender == RENDER_SURFACE_VIEW) ? "Surface View" : "Texture View"));
        mWakeLock = ((PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK, MY_LOCK);
        mHandler = new Handler();
        mTimer = new Timer();
        initRenders();

        mVideoWidth = 0;
        mVideoHeight = 0;
        // Makes the view focusable and requests focus so key events reach it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }


    /**
     * In portrait only, turns the render view by 90 degrees at once, using an animator with zero
     * duration.
     */
    private void rotateOrientation() {
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            if (mRenderView != null) {
                LogUtils.i(TAG, "==rotateOrientation====");
                ObjectAnimator anim = ObjectAnimator.ofFloat(mRenderView.getView(), "rotation", 0f, 90f);
                anim.setDuration(0);
                anim.start();
            }
        }
    }

    /**
     * The old render view is detached first. The player's display is cleared so it stops drawing
     * to a surface that is going away, mSHCallback is removed so stale surface events are dropped,
     * and the view leaves the layout. Passing null only removes. A new view gets the current
     * aspect ratio and any known video size and SAR, and is added at child index 0, centred,
     * beneath the other children.
     */
    public void setRenderView(IRenderView renderView) {
        if (mRenderView != null) {
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);

            View renderUIView = mRenderView.getView();
            mRenderView.removeRenderCallback(mSHCallback);
            mRenderView = null;
            removeView(renderUIView);
        }

        if (renderView == null) {
            return;
        }

        mRenderView = renderView;
        // Screenshots are pointed at the new render view with stream type "RTMP".
        mScreenShotManager.setConfig(mScreenShotConfig.setStreamType("RTMP").setRtmpRender(mRenderView));
        renderView.setAspectRatio(mCurrentAspectRatio);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            renderView.setVideoSize(mVideoWidth, mVideoHeight);
        }
        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
        }

        // 首次布局后记录RenderView尺寸
        final View renderUIView = mRenderView.getView();
        // This layout listener removes itself on its first call, so each render view reports its
        // size once.
        renderUIView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        renderUIView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int measuredWidth = renderUIView.getMeasuredWidth();
                        int measuredHeight = renderUIView.getMeasuredHeight();
                        int width = renderUIView.getWidth();
                        int height = renderUIView.getHeight();
                        String msg = (IjkVideoView.this.mRenderView instanceof SurfaceRenderView ? "Surface " : "Texture ")
                                + "RenderView size: measuredWidth=" + measuredWidth + ", measuredHeight=" + measuredHeight
                                + ", width=" + width + ", height=" + height;
                        CountlyUtil.recordEvent("13423", msg);
                        LogUtils.d(TAG, msg);
                    }
                });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView, 0);

        // 添加RenderView回调
        mRenderView.addRenderCallback(mSHCallback);
        // Reapplies the rotation chosen by createPlayer or by the last rotation-info event to the
        // new view.
        mRenderView.setVideoRotation(mVideoRotationDegree);
    }

    /**
     * Sets the rotation and requests layout. A one-time listener then compares the laid-out size
     * with mShowWidth and mShowHeight from updateVideoSize and requests another layout if they
     * differ, for example when the view still has its size from before the rotation. Nothing
     * happens without a render view.
     */
    @Override
    public void changeRenderRotation(int rotation) {
        if (null == mRenderView) {
            return;
        }

        mRenderView.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = mRenderView.getView().getWidth();
                        int height = mRenderView.getView().getHeight();
                        LogUtils.d(HmScreenMonitor.TAG, "onGlobalLayout: " + width + "; " + height + "-----" + IjkVideoView.this.mShowWidth + "; " + IjkVideoView.this.mShowHeight);
                        // 尺寸有改变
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

    /**
     * RENDER_NONE only removes the current view. A texture view is bound to an existing player at
     * once and given its size, SAR and aspect ratio; a surface view binds later, when
     * onSurfaceCreated fires. Unknown values are logged and leave the current view in place.
     */
    public void setRender(int render) {
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_TEXTURE_VIEW: {
                LogUtils.i(TAG, "getModel RENDER_TEXTURE_VIEW");
                TextureRenderView renderView = new TextureRenderView(getContext(), this);
                if (mMediaPlayer != null) {
                    renderView.getSurfaceHolder().bindToMediaPlayer(mMediaPlayer, null);
                    renderView.setVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                    renderView.setVideoSampleAspectRatio(mMediaPlayer.getVideoSarNum(), mMediaPlayer.getVideoSarDen());
                    renderView.setAspectRatio(mCurrentAspectRatio);
                }
                setRenderView(renderView);
                break;
            }
            case RENDER_SURFACE_VIEW: {
                LogUtils.i(TAG, "getModel RENDER_SURFACE_VIEW");
                SurfaceRenderView renderView = new SurfaceRenderView(getContext());
                setRenderView(renderView);
                break;
            }
            default:
                LogUtils.e(TAG, String.format(Locale.US, "invalid render %d\n", render));
                break;
        }
    }

    /**
     * 根据当前流的尺寸以及RenderView的尺寸计算RenderView的显示尺寸
     */
    private void updateVideoSize(int videoWidth, int videoHeight) {
        // Screen size is read on first use. A stream at least as large as the screen in both
        // dimensions is shown at its own size. Otherwise the height fits screenWidth in portrait
        // or screenHeight in landscape, and the width keeps the stream's aspect ratio with integer
        // division. Example, landscape 1920x1080 screen, 1280x720 stream: height 1080, width
        // 1080*1280/720 = 1920. Callers pass a non-zero height and have a render view.
        int showWidth;
        int showHeight;

        if (0 == screenWidth && 0 == screenHeight) {
            this.screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }

        // 流尺寸不小于屏幕尺寸时，显示流的原始尺寸
        if (screenWidth <= videoWidth && screenHeight <= videoHeight) {
            showWidth = videoWidth;
            showHeight = videoHeight;
        } else {
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                showHeight = screenWidth;
                showWidth = screenWidth * videoWidth / videoHeight;
            } else {
                showHeight = screenHeight;
                showWidth = screenHeight * videoWidth / videoHeight;
            }
        }

        // 保存显示尺寸
        mShowWidth = showWidth;
        // Stored so changeRenderRotation can tell whether the laid-out size still matches after a
        // rotation.
        mShowHeight = showHeight;
        String msg = "Streaming size[ width=" + videoWidth + ", height=" + videoHeight + "], RenderView size[ width="
                + showWidth + ", height=" + showHeight + "]";
        CountlyUtil.recordEvent("13422", msg);
        LogUtils.d(TAG, "onMeasure: " + msg);
        mRenderView.setVideoSize(showWidth, showHeight);
    }

    /**
     * Clears any pending seek from an earlier stream before opening the new one.
     */
    private void setVideoURI() {
        mSeekWhenPrepared = 0;
        openVideoAndAudio();
        requestLayout();
        invalidate();
    }

    /**
     * Releases both players, clears the target state and cancels the first-frame countdown.
     */
    public void stopPlayback() {
        doRelease(true, true);
    }

    /**
     * Current players are released while the target state is kept, so a pending play request
     * survives; then the first-frame countdown starts. The video player gets all its listeners
     * before setDataSource and prepareAsync, and preparation completes in mPreparedListener. Any
     * exception cancels the countdown, puts both states in error and goes through mErrorListener
     * as MEDIA_ERROR_UNKNOWN; mMediaPlayer may still be null at that point.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openVideoAndAudio() {
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            CountlyUtil.recordErrorEvent("openVideoAndAudio got bad mVideoPath: " + mVideoPath + " OR bad mAudioPath: " + mAudioPath);
            return;
        }
        release(false);
        startFirstFrameTimer();
        // The start-stream report is sent only when a requested resolution is known.
        if (null != mSetResolution) {
            ReportStartPlayStream info = new ReportStartPlayStream(mSetResolution.id, mSetResolution.bitRate, "" + mSetResolution.frameRate);
            CountlyUtil.recordEvent("12039", JsonUtil.toJsonString(info));
        }

        try {
            if (!TextUtils.isEmpty(mVideoPath)) {
                mMediaPlayer = createPlayer(false);
                LogUtils.i(TAG, "createPlayer===mMediaPlayer");

                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mCurrentBufferPercentage = 0;
                CountlyUtil.recordEvent("12087");
                mMediaPlayer.setDataSource(mAppContext, Uri.parse(mVideoPath), null);
                // Binds at once if the surface already exists; otherwise onSurfaceCreated binds it
                // when the surface arrives.
                if (mSurfaceHolder != null)
                    bindSurfaceHolder(mMediaPlayer, mSurfaceHolder, null);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);

                // This timestamp goes with the video URL's network-result report on both the
                // success and the failure path.
                mPrepareStartTime = System.currentTimeMillis();
                if (null != mRequestManager)
                    mRequestManager.setStartNetData("videoUrl", mVideoPath, mPrepareStartTime);
                mMediaPlayer.prepareAsync();
                // Set after prepareAsync returns. isInPlaybackState stays false until onPrepared
                // moves the state to prepared.
                mCurrentState = STATE_PREPARING;
            } else {
                LogUtils.e(TAG, "mVideoPath is null!");
            }

            if (!TextUtils.isEmpty(mAudioPath)) {
                AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
                // Audio focus is requested without a focus listener and given up in doRelease.
                int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                LogUtils.i(TAG, "AudioManager===result=>" + result);
                mAudioPlayer = createPlayer(true);
                mAudioPlayer.setOnPreparedListener(mAudioPreparedListener);
                mAudioPlayer.setOnErrorListener(mAudioErrorListener);
                LogUtils.i(TAG, "createPlayer===mAudioPlayer");
                CountlyUtil.recordEvent("12086");
                mAudioPlayer.setDataSource(mAppContext, Uri.parse(mAudioPath), null);
                mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mAudioPrepareStartTime = System.currentTimeMillis();
                LogUtils.e("Manager", "audioUrl:" + mAudioPrepareStartTime);
                if (null != mRequestManager)
                    mRequestManager.setStartNetData("audioUrl", mAudioPath, mAudioPrepareStartTime);

                // The audio player starts itself in mAudioPreparedListener, whatever the video
                // state is.
                mAudioPlayer.prepareAsync();

                // Applies the current mute setting to the new audio player.
                setAudioMute(isAudioMute);
            } else {
                LogUtils.e(TAG, "mAudioPath is null!");
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "Unable to open content: " + mVideoPath, ex);
            cancelFirstFrameTimer();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            CountlyUtil.recordErrorEvent("openVideoAndAudio:: mMediaPlayer error=>" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Records the error and moves both states to error. When the video URL had a parsed host, the
     * failure is reported to DnsManager and a connectivity check is queued against the resolved
     * address and port. The caller's listener, if any, is called last.
     */
    private void onVideoError(int what, int extra, String errMsg) {
        LogUtils.e(TAG, String.format(Locale.US, "onVideoError what: %d, extra: %d, error: %s", what, extra, errMsg));
        CountlyUtil.recordEvent("12036", JsonUtil.toJsonString(new ReportBaseFailed("" + what, errMsg, extra, errMsg, 0)));

        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;

        if (!TextUtils.isEmpty(mVideoHost)) {
            DnsManager.getInstance().networkFailed(mVideoPath, mVideoHost, mVideoResloveIp);
            ConnectivityCheck.getInstance().postCheckTask("rtmpVideo", mVideoResloveIp, mVideoPort);
        }

        /* If an error handler has been supplied, use it and finish. */
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, what, extra);
        }
    }

    /**
     * Reads size and SAR from the player rather than the arguments. The view is resized only when
     * both dimensions are non-zero.
     */
    public IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sarNum, int sarDen) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            mVideoSarNum = mp.getVideoSarNum();
            mVideoSarDen = mp.getVideoSarDen();
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (mRenderView != null) {
                    // 根据当前流的尺寸适配RenderView
                    updateVideoSize(mVideoWidth, mVideoHeight);
                    // SAR is applied after updateVideoSize so the fitted size is stretched by the
                    // stream's pixel aspect.
                    mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                }
                requestLayout();
            }
        }
    };

    /**
     * Marks the video prepared, reports success, sets cloudPlayInfo's video flag, calls the
     * caller's listener and applies any pending seek. With a known size and a render view,
     * playback starts here when the view does not wait for a resize or the surface already matches
     * the video, since no surface-changed callback would follow; a SurfaceRenderView starts even
     * while waiting. Otherwise onSurfaceChanged calls start(). With the size unknown, playback
     * starts if requested.
     */
    public IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            mPrepareEndTime = System.currentTimeMillis(); //视频url准备结束的时间
            mCurrentState = STATE_PREPARED;

            if (null != mRequestManager)
                mRequestManager.setResultNetData("videoUrl", "success", "", mPrepareStartTime);
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isVideoConnectSuccess = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isVideoConnectSuccess");
            }
            //videoUrl准备成功
            CountlyUtil.recordEvent("12034");

            LogUtils.i(TAG, "OnPreparedListener===onPrepared()==SUCCESS ");
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }

            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (mRenderView != null) {
                    // 先进行视频适配
                    updateVideoSize(mVideoWidth, mVideoHeight);

                    // 再进行拉伸
                    // 指设置视频流的sar
                    mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);

                    // 当前surface尺寸与视频尺寸是否匹配
                    boolean isSurfaceMatchVideo = (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight);
                    // Example: a texture view that waits for resize, with a 1280x720 surface and
                    // 1280x720 video, starts here; with a 1920x1080 surface it waits for
                    // onSurfaceChanged.
                    if (!mRenderView.shouldWaitForResize() || isSurfaceMatchVideo) {
                        // We didn't actually change the size (it was already at the size
                        // we need), so we won't get a "surface changed" callback, so
                        // start the video here instead of in the callback.
                        if (mTargetState == 3) {
                            start();
                        } else if (!isPlaying() && seekToPosition == 0) {
                            getCurrentPosition();
                        }
                    } else if (mRenderView instanceof SurfaceRenderView) {
                        if (mTargetState == 3) {
                            start();
                        }
                    }
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (mTargetState == 3) {
                    start();
                }
            }
        }
    };

    /**
     * Reports the audio URL's success, sets cloudPlayInfo's audio flag and starts audio at once.
     * mTargetState is not consulted, so audio can play before the first video frame arrives.
     */
    public IMediaPlayer.OnPreparedListener mAudioPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            LogUtils.i(TAG, "mAudioPreparedListener===mAudioPlayer==SUCCESS");

            if (null != mRequestManager)
                mRequestManager.setResultNetData("audioUrl", "success", "", mAudioPrepareStartTime);

            if (cloudPlayInfo != null) {
                cloudPlayInfo.isAudioConnectSuccess = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set isAudioConnectSuccess");
            }

            //audioUrl准备成功
            CountlyUtil.recordEvent("12033");
            mAudioPlayer.start();
        }
    };

    /**
     * Moves both states to completed and forwards the event to the caller's listener.
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            LogUtils.i(TAG, "onCompletion");
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;

            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };

    /**
     * The caller's listener is called first; most codes are then only logged, and true is returned
     * for every code. On a rotation change the base angle is 90 in portrait or 0 otherwise, and
     * the stream's degree in arg2 is added, so portrait plus 90 sets 180.
     */
    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mp, arg1, arg2);
                    }
                    switch (arg1) {
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            LogUtils.i(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            LogUtils.i(TAG, "MEDIA_INFO_BUFFERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            LogUtils.i(TAG, "MEDIA_INFO_BUFFERING_END:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            LogUtils.i(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            LogUtils.i(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            LogUtils.i(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            LogUtils.i(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            LogUtils.i(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                            LogUtils.i(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                            LogUtils.i(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);

                            mVideoRotationDegree = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;
                            if (mRenderView != null) {
                                mRenderView.setVideoRotation(mVideoRotationDegree + arg2);
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            LogUtils.i(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            LogUtils.i(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                            break;
                    }
                    return true;
                }
            };

    /**
     * Cancels the first-frame countdown so that the same failure does not also raise a timeout
     * error, then runs the common video error path.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            cancelFirstFrameTimer();
            onVideoError(framework_err, impl_err, "" + framework_err + "|" + impl_err);
            return true;
        }

        // Only records the video URL's failure for the network report; player states are left
        // unchanged.
        @Override
        public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
            String errorMsg = "onErrorMsg (" + what + "," + extra + "," + msg + ")";
            LogUtils.e(TAG, errorMsg);
            if (null != mRequestManager)
                mRequestManager.setResultNetData("videoUrl", "fail", errorMsg, mPrepareStartTime);
            return true;
        }
    };

    /**
     * Audio errors are only recorded and logged. Video playback and both states are left
     * unchanged.
     */
    private IMediaPlayer.OnErrorListener mAudioErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            CountlyUtil.recordEvent("12035", framework_err + "|" + impl_err);
            LogUtils.e(TAG, "mAudioPreparedListener===Error: " + framework_err + "," + impl_err);
            return true;
        }

        @Override
        public boolean onErrorMsg(IMediaPlayer mp, int what, int extra, String msg) {
            String errorMsg = "onErrorMsg (" + what + "," + extra + "," + msg + ")";
            LogUtils.e(TAG, errorMsg);
            if (null != mRequestManager)
                mRequestManager.setResultNetData("audioUrl", "fail", errorMsg, mAudioPrepareStartTime);
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    LogUtils.i(TAG, "onBufferingUpdate");
                    mCurrentBufferPercentage = percent;
                }
            };

    /**
     * Records when a seek finished, to pair with mSeekStartTime written by seekTo.
     */
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener =
            new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    mSeekEndTime = System.currentTimeMillis();
                }
            };

    private IMediaPlayer.OnTimedTextListener mOnTimedTextListener =
            new IMediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                }
            };

    /**
     * Listeners supplied by the caller through the setters below, each called after this class's
     * own handling; all may be null.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    /**
     * When true, a destroyed surface releases the players; setCloseStream can force it to true for
     * listed device models.
     */
    public boolean closeStream = true;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    private int mCurrentBufferPercentage;
    /**
     * Holder of the current render surface. It is set on creation and nulled on destruction, and
     * openVideoAndAudio binds new players to it.
     */
    public IRenderView.ISurfaceHolder mSurfaceHolder = null;
    public IMediaPlayer mMediaPlayer = null;
    private IMediaPlayer mAudioPlayer = null;

    private boolean mCanPause = true;
    private boolean mCanSeekBack = true;
    private boolean mCanSeekForward = true;

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * A null player is ignored and a null holder clears the player's display; otherwise the holder
     * binds the player, together with the given SurfaceTexture.
     */
    public void bindSurfaceHolder(IMediaPlayer mp, IRenderView.ISurfaceHolder holder, SurfaceTexture surfaceTexture) {
        if (mp == null)
            return;

        if (holder == null) {
            mp.setDisplay(null);
            return;
        }

        holder.bindToMediaPlayer(mp, surfaceTexture);

    }

    public void rePlay() {
    }

    /**
     * Detaches the video player from its surface while both players keep running.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(null);
    }

    /*
     * release the media player in any state
     */
    private synchronized void doRelease(boolean cleartargetstate, boolean isCancelFirstFrameTimer) {
        // Synchronized because posted releases from onSurfaceDestroyed and direct calls may
        // overlap. The hook runs first; then the video player is reset and released and the
        // current state drops to idle, while the target state is cleared only when asked. The
        // audio player follows, then audio focus is given up and any cloud upload is cancelled.
        // With both players already null, only the focus and upload steps do anything.
        if (isCancelFirstFrameTimer) {
            cancelFirstFrameTimer();
        }
        onPlayerRelease();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.reset();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
    }

    /*
     * release the media player in any state
     */
    public void release(boolean cleartargetstate) {
        // Always cancels the first-frame countdown. openVideoAndAudio passes false to keep a
        // pending play request.
        doRelease(cleartargetstate, true);
    }

    /**
     * Returns null unless the app's package name contains a fixed marker string; otherwise returns
     * the audio or video player as asked.
     */
    @Override
    public IMediaPlayer getIMediaPlayer(boolean isAudioPlayer) {
        if (!mAppContext.getPackageName().contains("com.privilin.me.saas_sdk"))
            return null;
        return isAudioPlayer ? mAudioPlayer : mMediaPlayer;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns without both paths. It acts only when both players exist, the video has been
     * prepared and the state is not already 3. It then sends the start status (except for apk type
     * 1), starts video and reports a scene: a switch-end with result 1, new id and peak rate when
     * the current and requested ids differ, otherwise a play scene with the peak rate or "".
     * mSetResolution then becomes current, and the target is set to 3 on every call that has both
     * paths, so later callbacks can start playback.
     */
    @Override
    public void start() {
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            return;
        }
        LogUtils.i(TAG, "===start====" + isInPlaybackState() + " mCurrentStat: " + mCurrentState);
        // 3: playing
        if (isInPlaybackState() && mCurrentState != 3) {
            if (currentApkType != 1) {
                UiMessageSend(StatusCallbackUtil.getCallbackData(Constants.STATUS_START_PLAY, ""));
            }
            LogUtils.i(TAG, "==mMediaPlayer===start====");
            mMediaPlayer.start();
            if (null != mCurResolution && null != mSetResolution && !TextUtils.equals(mCurResolution.id, mSetResolution.id)) {
                LogUtils.i(TAG, "===isNeedShowSwitchSuccess====");
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), 1);
                jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_id), mSetResolution.id);
                jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), mSetResolution.peakBitRate);
                sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_cred), jsonObject.toJSONString());
            } else {
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                String bitrate = "";
                if (mSetResolution != null) bitrate = mSetResolution.peakBitRate;
                jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), bitrate);
                sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_play), jsonObject.toJSONString());
            }
            mCurrentState = 3;
            mCurResolution = mSetResolution;
        }

        mTargetState = 3;
    }

    /**
     * Silences only the audio player; the recorded event carries the system media volume, not the
     * player's. Without an audio player nothing changes.
     */
    @Override
    public void turnOffSound() {
        if (mAudioPlayer != null) {
            CountlyUtil.recordEvent("13425", "turnOffSound:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
            mAudioPlayer.setVolume(0, 0);
            currentSound = 0;
        }
    }

    /**
     * Restores full volume on the audio player and sets currentSound to 1; without an audio player
     * nothing changes.
     */
    @Override
    public void turnOnSound() {
        if (mAudioPlayer != null) {
            CountlyUtil.recordEvent("13425", "turnOnSound:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
            mAudioPlayer.setVolume(1, 1);
            currentSound = 1;
        }
    }

    /**
     * Sets the audio player to 0.2 on both channels and records the system media volume
     * afterwards.
     */
    public void turnDownSound() {
        LogUtils.i(TAG, "===turnDownSound====");

        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(0.2f, 0.2f);
            currentSound = 0.2f;
            CountlyUtil.recordEvent("13425", "turnDownSound:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        }
    }

    /**
     * Called from native code. Effective speed is the requested bitrate in kB/s times the share of
     * frames not dropped: bitRate "4000000" gives 500, and a drop rate of 0.2 makes it 400. The
     * lowest peak bitrate and the ConfigUtil.isAllowedPlay result are worked out here; the scene
     * is built and sent on the handler's thread. Nothing happens without a current resolution.
     */
    @Override
    public void onFrameDelay(int frameDelayMax, int frameDelayTimes, int droppedFrames, float frameDelayDroppedRate) {
        if (null == mCurResolution) {
            LogUtils.e(TAG, "===onFrameDelay====resolution level===>mCurResolution == null");
            return;
        }
        int mCurrentSpeed = (int) ((float) getCurrentBitRate() * (1.0f - frameDelayDroppedRate));
        LogUtils.d(TAG, "===onFrameDelay====mBitRate = " + mBitRate + " :mCurrentSpeed===>" + mCurrentSpeed + " :scale====>" + frameDelayDroppedRate);
        CountlyUtil.recordEvent("12038", frameDelayMax + "," + frameDelayTimes + "," + droppedFrames);
        mMinResolutionLevel = getMinBitRate(mResolutionList);
        // The delay count is kept as a string and later copied into the switch-start report.
        mDelayThresholdPercent = frameDelayTimes + "";
        boolean isLessMinimum = ConfigUtil.isAllowedPlay(mCurrentSpeed);
        if (null != mHandler) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // At the lowest peak rate the minimum flag is 1 and no switch is tried.
                    // Otherwise the flag is 0, and when meta key flagAutoSwitchBitRate is "1" the
                    // lowest entry is chosen, status 25 carries the speed details, and
                    // onSwitchResolution is called with it. The scene is sent in both cases.
                    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                    if (TextUtils.equals(mCurResolution.peakBitRate, mMinResolutionLevel)) {
                        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_minimum), 1);
                        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_delay_less_minimum), isLessMinimum ? "0" : "1");
                    } else {
                        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_minimum), 0);
                        jsonObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_delay_less_minimum), isLessMinimum ? "0" : "1");
                        //还能降低码率，自动切到最低档
                        if (mMetaInfos != null) {
                            String autoSwitchBitRate = mMetaInfos.get("flagAutoSwitchBitRate");
                            if ("1".equals(autoSwitchBitRate)) {
                                mSwitchAuto = true;
                                resolutionInfo = getResolution(mResolutionList, mMinResolutionLevel, null);
                                try {
                                    JSONObject speedInfo = new JSONObject();
                                    speedInfo.put("mCurrentSpeed", mCurrentSpeed);
                                    speedInfo.put("mMinResolutionLevel", mMinResolutionLevel);
                                    UiMessageSend(StatusCallbackUtil.getCallbackData(25, speedInfo.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                onSwitchResolution(1, resolutionInfo, 0);
                            }
                        }
                    }
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_crtp), jsonObject.toJSONString());
                }
            });
        }
    }

    /**
     * Returns false in this class.
     */
    @Override
    public boolean onSwitchResolution(int groupPosition, ResolutionInfo info, int rate) {
        return false;
    }

    /**
     * Converts the requested bitRate from bits per second to whole kB/s: 2500000 / 8 = 312500,
     * then / 1000 = 312. A missing resolution or non-numeric text is recorded and gives 0.
     */
    public int getCurrentBitRate() {
        int currentSpeed = 0;
        try {
            currentSpeed = Integer.parseInt(mSetResolution.bitRate);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("getCurrentBitRate::" + Log.getStackTraceString(e));
            LogUtils.e(TAG, "getCurrentBitRate -------" + Log.getStackTraceString(e));
        }
        currentSpeed = currentSpeed / 8 / 1000;//kb/s
        return currentSpeed;
    }

    /**
     * After trimming by faultTolerant, the text must split on "|" into exactly two parts, video
     * then audio, each sent as its own event. Any other count is recorded as an error with the
     * untrimmed text.
     */
    @Override
    public void reportFrameDelayInfo(String frameDelayInfo) {
        LogUtils.e(TAG, "--------reportFrameDelayInfo = " + frameDelayInfo);
        String[] frameDelayInfos = faultTolerant(frameDelayInfo).split("\\|");//音视频一个
        if (2 == frameDelayInfos.length) {
            CountlyUtil.recordEvent("12037", frameDelayInfos[0]);
            CountlyUtil.recordEvent("12042", frameDelayInfos[1]);
        } else {
            LogUtils.d(TAG, "reportFrameDelayInfo error len = " + frameDelayInfos.length);
            CountlyUtil.recordErrorEvent("reportFrameDelayInfo::" + frameDelayInfo);
        }
    }

    /**
     * 容错处理
     */
    private String faultTolerant(String frameDelayInfo) {
        // When the text has 8 or more comma-separated fields in total, everything after the last
        // comma is dropped and the comma itself is kept: "a,b,c,d,e,f,g,h" becomes
        // "a,b,c,d,e,f,g,". Shorter or empty text is returned unchanged.
        String[] frameDelayInfos = frameDelayInfo.split(",");
        if (TextUtils.isEmpty(frameDelayInfo) || frameDelayInfos.length < 8) {
            return frameDelayInfo;
        }
        int lastIndex = frameDelayInfo.lastIndexOf(",");
        LogUtils.e(TAG, "--------reportFrameDelayInfo lastIndex= " + lastIndex + " info:" + frameDelayInfo);
        frameDelayInfo = frameDelayInfo.substring(0, lastIndex + 1);
        return frameDelayInfo;
    }

    /**
     * Cancels the timeout and stamps the arrival time. For apk type 1 it only posts a rotation
     * correction to the UI thread and returns. Otherwise it records the event, notifies
     * SendSceneState, and on the handler's thread sends the first-frame status and corrects
     * rotation.
     */
    @Override
    public void onFirstFrameArrival() {
        cancelFirstFrameTimer();
        TimeUtil.FirstFrameArrival = System.currentTimeMillis();
        LogUtils.i("TimeUtil", TimeUtil.logString());
        if (currentApkType == 1) {
            post(() -> correctRenderRotationOnUi());
            return;
        }
        LogUtils.e(TAG, "OperationStream=timeframe---onFirstFrameArrival");
        CountlyUtil.recordEvent("12045");
        SendSceneState.firstFrameArrival(getContext(), mListener);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UiMessageSend(StatusCallbackUtil.getCallbackData(Constants.STATUS_FIRST_FRAME_ARRIVAL, ""));
                correctRenderRotation();
            }
        });
    }

    private void correctRenderRotationOnUi() {
        correctRenderRotation();
    }

    /**
     * Runs on the handler's thread. The listener gets the value, except that a decode time (type
     * 2) above 25 is replaced by nextInt(5) + 20, a value from 20 to 24. The stored fields always
     * keep the raw value.
     */
    @Override
    public void notifyStasticInfo(final int type, final long value, final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    long tValue = value;
                    // 解码时间超过25时上报20-25之间的随机值
                    if (type == 2)
                        if (value > 25) {
                            tValue = new Random().nextInt(5) + 20;
                        }
                    mListener.onPlayStatus(type, tValue, info);
                }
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

    /**
     * Scans in list order, skips null entries and returns the first match. With both keys empty,
     * the first entry whose defaultChoice is "1" wins and its id is kept. Otherwise an entry
     * matches if its peakBitRate equals selectResolution or its id equals id_resolution. A null
     * list or no match gives null.
     */
    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> infos, String selectResolution, String id_resolution) {
        if (infos == null) return null;
        for (int i = 0; i < infos.size(); i++) {
            ResolutionInfo info = infos.get(i);
            if (info == null) {
                continue;
            }
            if (TextUtils.isEmpty(selectResolution) && TextUtils.isEmpty(id_resolution) && TextUtils.equals(info.defaultChoice, "1")) {
                //默认档，id记录下来
                currenteResolutionID = info.id;
                // Only this default-choice branch updates currenteResolutionID; matches by rate or
                // id leave it unchanged.
                return info;
            }
            if (selectResolution != null) {
                if (selectResolution.equals(info.peakBitRate)) return info;
            }
            if (id_resolution != null) {
                if (id_resolution.equals(info.id))
                    return info;
            }
        }
        return null;
    }

    /**
     * Compares peakBitRate values as integers and keeps the string of the smallest, with the first
     * entry as the starting value; ties keep the earlier entry. ["3000","1500","2000"] gives
     * "1500", an empty list gives "", and a null list gives null. Text that is not numeric throws
     * NumberFormatException.
     */
    public String getMinBitRate(List<ResolutionInfo> infos) {
        if (infos == null) return null;
        String min = "";
        for (int i = 0; i < infos.size(); i++) {
            ResolutionInfo info = infos.get(i);
            if (min.isEmpty()) {
                min = info.peakBitRate;
            } else {
                if (Integer.parseInt(min) > Integer.parseInt(info.peakBitRate)) {
                    min = info.peakBitRate;
                }
            }
        }
        return min;
    }

    /**
     * Only switch-start and switch-end scene ids produce reports, and empty info is skipped.
     * Missing JSON keys throw JSONException, which is recorded.
     */
    public void recordSceneEvent(String sceneId, String info) {
        LogUtils.i(TAG, "recordSceneEvent " + sceneId + info);
        try {
            if (!TextUtils.isEmpty(info)) {
                JSONObject jsonObject = new JSONObject(info);
                if (TextUtils.equals(sceneId, ResourceManager.getString(R.string.privilin_hmcp_scene_crst))) {
                    //开始切换
                    long start = System.currentTimeMillis();
                    // The start time and source resolution are kept for the end report. The start
                    // event is sent only when both "source" and "des" match entries, and method 1
                    // picks a different event than other methods.
                    mResolutionSwitchStartTime = start;
                    mResolutionNow = getResolution(mResolutionList, jsonObject.getString("source"), null); // 码率切换之前的
                    ResolutionInfo resolution = getResolution(mResolutionList, jsonObject.getString("des"), null); // 期望切到的码率
                    mSceneMethod = jsonObject.getInt("method");
                    if (null != mResolutionNow && null != resolution) {
                        // 根据切换码率等级方式上报统计接口
                        if (1 == mSceneMethod) {
                            ReportChangeResolutionStart info_change = new ReportChangeResolutionStart(mResolutionNow.id, mResolutionNow.bitRate, resolution.id, resolution.bitRate, mAutoSwitchDuration, mAutoSwitchFrozentime, mAutoSwitchDetectInterval, mDelayThresholdPercent);
                            CountlyUtil.recordEvent("12011", JsonUtil.toJsonString(info_change));
                        } else {
                            ReportChangeResolutionInfo info_change = new ReportChangeResolutionInfo(mResolutionNow.id, mResolutionNow.bitRate, resolution.id, resolution.bitRate);
                            CountlyUtil.recordEvent("12014", JsonUtil.toJsonString(info_change));
                        }
                    }
                } else if (TextUtils.equals(sceneId, ResourceManager.getString(R.string.privilin_hmcp_scene_cred))) {
                    //切换完成
                    long end = System.currentTimeMillis();
                    // The end report names the stored source and the resolution matching
                    // "cur_rate". Result 1 gives an interval measured from the start time (start
                    // 1000, end 1350 gives "350"); result 0 gives "-1". Method 1 and method 0 each
                    // use their own pair of events.
                    int result = jsonObject.getInt("result");
                    ResolutionInfo resolution = getResolution(mResolutionList, jsonObject.getString("cur_rate"), null); // 期望切到的码率
                    if (null != mResolutionNow && null != resolution) {
                        ReportChangeResolutionEnd info_change = new ReportChangeResolutionEnd(mResolutionNow.id, mResolutionNow.bitRate, resolution.id, resolution.bitRate, "-1");
                        if (1 == mSceneMethod) {
                            if (1 == result) {//切换成功
                                info_change.interval = "" + (end - mResolutionSwitchStartTime);
                                CountlyUtil.recordEvent("12012", JsonUtil.toJsonString(info_change));
                            } else if (0 == result) {
                                info_change.interval = "-1";
                                CountlyUtil.recordEvent("12013", JsonUtil.toJsonString(info_change));
                            }
                        } else if (0 == mSceneMethod) {
                            if (1 == result) {//切换成功
                                info_change.interval = "" + (end - mResolutionSwitchStartTime);
                                CountlyUtil.recordEvent("12015", JsonUtil.toJsonString(info_change));
                            } else if (0 == result) {//切换失败
                                info_change.interval = "-1";
                                CountlyUtil.recordEvent("12016", JsonUtil.toJsonString(info_change));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("recordSceneEvent::JSONException=>" + Log.getStackTraceString(e));
        }
    }

    /**
     * Records the scene for statistics first, then wraps the id and extra info into one JSON
     * message and sends it to the UI listener and to mListener, each when set.
     */
    public void sendSceneChangedMessage(String sceneId, String info) {
        recordSceneEvent(sceneId, info);
        com.alibaba.fastjson.JSONObject messageObject = new com.alibaba.fastjson.JSONObject();
        messageObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_id), sceneId);
        messageObject.put(ResourceManager.getString(R.string.privilin_hmcp_scene_extra_info), info);

        if (null != uiListener) {
            uiListener.onSceneChanged(messageObject.toJSONString());
        }

        if (null != mListener) {
            mListener.onSceneChanged(messageObject.toJSONString());
        }
    }

    /**
     * Returns early without both paths; otherwise it only logs, and neither player is paused.
     */
    @Override
    public void pause() {
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mAudioPath)) {
            return;
        }
        LogUtils.i(TAG, "===pause====");
    }

    /**
     * Returns the video player's duration once it has been prepared, or -1 before.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getDuration();
        }

        return -1;
    }

    /**
     * Returns the video position once it has been prepared; returns 0 before then.
     */
    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeks at once when the video has been prepared; otherwise the position is kept and applied
     * by onPrepared or onSurfaceChanged.
     */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mSeekStartTime = System.currentTimeMillis();
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * The percentage comes from the buffering listener; it is 0 when there is no video player.
     */
    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    /**
     * Requires both players, so a missing audio player also keeps start and seek inactive.
     * Prepared, 3, paused and completed all count; idle, preparing and error do not.
     */
    public boolean isInPlaybackState() {
        return (mMediaPlayer != null && mAudioPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    //-------------------------
    // Extend: Aspect Ratio
    //-------------------------

    private static final int[] s_allAspectRatio = {
            IRenderView.AR_ASPECT_FIT_PARENT,
            IRenderView.AR_ASPECT_FILL_PARENT,
            IRenderView.AR_ASPECT_WRAP_CONTENT,
            IRenderView.AR_16_9_FIT_PARENT,
            IRenderView.AR_4_3_FIT_PARENT};
    /**
     * The array order sets the toggle cycle, and index 0 (fit parent) is the starting mode.
     */
    private int mCurrentAspectRatioIndex = 0;
    private int mCurrentAspectRatio = s_allAspectRatio[0];

    /**
     * Moves to the next mode and wraps around: from index 4, (4 + 1) % 5 = 0 returns to fit
     * parent. The new mode is applied to the render view if one exists.
     */
    public int toggleAspectRatio() {
        mCurrentAspectRatioIndex++;
        mCurrentAspectRatioIndex %= s_allAspectRatio.length;

        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex];
        if (mRenderView != null)
            mRenderView.setAspectRatio(mCurrentAspectRatio);
        return mCurrentAspectRatio;
    }
    //-------------------------
    // Extend: Render
    //-------------------------

    private List<Integer> mAllRenders = new ArrayList<>();
    /**
     * The list is rebuilt by initRenders and only ever holds the current render type.
     */
    private int mCurrentRenderIndex = 0;
    private int mCurrentRender = RENDER_NONE;

    /**
     * Clearing and re-adding leaves exactly one entry, which index 0 selects, so each call builds
     * a new render view of the same type.
     */
    private void initRenders() {
        mAllRenders.clear();
        if (mAllRenders.isEmpty()) mAllRenders.add(mCurrentRender);
        setRender(mCurrentRender = mAllRenders.get(mCurrentRenderIndex));
    }

    /**
     * Each call builds a new player tuned for low latency: no packet buffering, zero high-water
     * marks, small probe sizes, zero analyze duration and frame dropping. start-on-prepared is 0,
     * so playback needs an explicit start: start() for video, the audio prepared listener for
     * audio. Audio also gets fflags nobuffer; video lets mediacodec handle resolution changes.
     */
    public IMediaPlayer createPlayer(boolean isAudio) {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        LogUtils.e(TAG, "screenCap useSurfaceTextureFlag: " + (Constants.USE_SURFACE_TEXTURE_FLAG > 0));
        ijkMediaPlayer.setUseSurfaceTextureFlag(Constants.USE_SURFACE_TEXTURE_FLAG > 0);
        // Passes the player's first-rendered-frame event on to CcallJava.
        ijkMediaPlayer.setFirstFrameRenderedCallback(new ijkFrameRenderingStartedCallback() {
            @Override
            public void FrameRenderingStarted() {
                CcallJava.notifyFirstFrameRendering();
            }
        });

        // Native log level and the CcallJava player log follow Constants.IS_DEBUG: debug level
        // when set, warnings otherwise.
        if (Constants.IS_DEBUG) {
            CcallJava.setIjkplayLog(true);
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        } else {
            CcallJava.setIjkplayLog(false);
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_WARN);
        }

        LogUtils.d(TAG, "rtmp mediacodec: " + ((decodeType == 1) ? "硬解码" : "软解码"));
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decodeType);
        // OpenSL ES audio output is enabled on API 21 and above and disabled below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        }
        // RV32
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "overlay-format", 842225234L);
        // The buffer and probe options below are fixed values; changing them trades startup delay
        // against stability.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "http-detect-range-support", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,
                "skip_loop_filter", 48);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "next-high-water-mark-ms", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "last-high-water-mark-ms", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 60);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size", 60);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fpsprobesize", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize", 0);
        if (isAudio) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        }
        // Updates the shared rotation field on every player creation. In portrait with a surface
        // render view, the player rotates its layout by 90 degrees and lets mediacodec rotate too.
        mVideoRotationDegree = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;
        if (mRenderView instanceof SurfaceRenderView && mVideoRotationDegree > 0) {
            LogUtils.e(TAG, "amc degree create " + mVideoRotationDegree);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rotate-layout", mVideoRotationDegree);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        }

        return ijkMediaPlayer;
    }

    /**
     * Reads the screen size on first use, then swaps the two values so width is at least height in
     * landscape and at most height in portrait. A landscape view with 1080x2340 becomes 2340x1080.
     */
    @Override
    public void setImageSize() {
        if (0 == screenWidth && 0 == screenHeight) {
            this.screenWidth = ConfigUtil.getScreenWidth(getContext());
            screenHeight = ConfigUtil.getScreenHeight(getContext());
        }

        boolean change = false;
        if (mOrientation == ScreenOrientation.LANDSCAPE) {
            if (screenWidth < screenHeight) {
                change = true;
            }
        } else {
            if (screenWidth > screenHeight) {
                change = true;
            }
        }
        if (change) {
            int tempScreenSize = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tempScreenSize;
        }
        LogUtils.e(TAG, "setImageSize  mOrientation = " + mOrientation + ":" + screenWidth + ":" + screenHeight);
    }

    /**
     * Sends mListener a type 4 message whose payload carries code 100 and the current UID; nothing
     * is sent without a listener.
     */
    @Override
    public void onExitGame() {
        if (mListener != null) {
            Message message = new Message();
            message.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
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

    /**
     * Copies uiListener into a local first, so the null check and the call use the same reference.
     */
    public void CloudStateSend(int state) {
        HmcpUIListener listener = uiListener;
        if (null != listener) {
            listener.CloudServiceState(state);
        }
    }

    /**
     * Only a texture render view can return a bitmap; a surface render view gives null.
     */
    @Override
    public Bitmap getShortcut() {
        if (mRenderView instanceof TextureRenderView) {
            TextureRenderView textureRenderView = (TextureRenderView) mRenderView;
            return textureRenderView.getBitmap();
        }
        return null;
    }

    /**
     * onSurfaceCreated passes this texture to bindSurfaceHolder along with the new holder.
     */
    public void setSurfaceTexture(SurfaceTexture texture) {
        this.surfaceTexture = texture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    /**
     * If the device model is in HmcpManager's surfaceTypeList, closeStream is forced to true
     * whatever the argument; otherwise the argument is stored.
     */
    public void setCloseStream(boolean closeStream) {
        List<String> list = HmcpManager.getInstance().surfaceTypeList;
        if (null != list && list.size() > 0) {
            if (list.contains(Build.MODEL)) {
                this.closeStream = true;
            } else {
                this.closeStream = closeStream;
            }
        } else this.closeStream = closeStream;
    }

    public boolean getCloseStream() {
        return this.closeStream;
    }

    /**
     * Cancels any running countdown first, so only one first-frame timer exists at a time.
     */
    private void startFirstFrameTimer() {
        LogUtils.i(TAG, "startFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);

        cancelFirstFrameTimer();
        mFirstFrameTimer = new FirstFrameTimer();
        mFirstFrameTimer.start();
    }

    /**
     * Exceptions from cancel are logged and recorded, and the field is set to null either way.
     */
    public void cancelFirstFrameTimer() {
        LogUtils.i(TAG, "cancelFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);
        if (null != mFirstFrameTimer) {
            try {
                mFirstFrameTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelFirstFrameTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelFirstFrameTimer got Exception: " + e.toString());
            }
            mFirstFrameTimer = null;
        }
    }

    /**
     * The cover is created once: a black ImageView filling the view, tagged "screen_cover", added
     * at index 1 when child 0 is a render view (drawing above it) or at index 0 otherwise. Later
     * calls only make it visible.
     */
    public void showScreenCover() {
        if (null == screenCover) {
            int index = 0;
            View view = getChildAt(index);
            if (view instanceof IRenderView) {
                index++;
            }
            screenCover = new ImageView(getContext());
            screenCover.setBackgroundColor(Color.BLACK);
            screenCover.setTag("screen_cover");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(screenCover, index, lp);
        }
        if (screenCover.getVisibility() == View.VISIBLE) return;
        screenCover.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the cover with GONE but keeps it in the layout for reuse; nothing happens if it was
     * never created.
     */
    public void hideScreenCover() {
        if (null == screenCover) return;
        screenCover.setVisibility(View.GONE);
    }

    /**
     * Color modes are not available for this stream type; the listener, if present, always gets
     * false with the reason text.
     */
    @Override
    public void setColorMode(ColorMode colorMode, ColorModeListener listener) {
        String msg = "set color mode fail, RTMP is not support";
        LogUtils.d(TAG, msg);
        if (listener != null) {
            listener.onColorModeResult(false, msg);
        }
    }

    /**
     * Countdown whose length and tick interval are both Constants.FIRST_FRAME_TIMEOUT; onTick does
     * nothing.
     */
    public class FirstFrameTimer extends CountDownTimer {
        public FirstFrameTimer() {
            super(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Releases the players and clears the target state before reporting, then reports the
         * timeout through onVideoError with -1 as both codes.
         */
        @Override
        public void onFinish() {
            LogUtils.i(TAG, "FirstFrameTimer is time out");
            release(true);
            onVideoError(FIRST_FRAME_TIMEOUT_ERROR,
                    FIRST_FRAME_TIMEOUT_ERROR,
                    "First frame timeout");
        }
    }

    //-------------------------
    // IRenderView.IRenderCallback
    //-------------------------

    public IRenderView.IRenderCallback mSHCallback = new IRenderView.IRenderCallback() {
        // All three callbacks ignore holders whose render view is not the current one, so events
        // from a view replaced by setRenderView have no effect. Here the surface size is stored,
        // and when play is requested, a video player exists and the size fits, any pending seek is
        // applied and start() is called. start() still checks the prepared state, so before
        // prepare it only keeps the target.
        @Override
        public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != mRenderView) {
                LogUtils.i(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            LogUtils.i(TAG, "===onSurfaceChanged==");
            mSurfaceWidth = w;
            mSurfaceHeight = h;

            LogUtils.e("renderlog", "" + mSurfaceWidth + " " + mSurfaceHeight);
            boolean isValidState = (mTargetState == 3);
            boolean hasValidSize = !mRenderView.shouldWaitForResize() || (mVideoWidth == w && mVideoHeight == h);
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                start();
            }
        }

        // Keeps the holder so later players can bind to it, and binds the current video player
        // along with the stored SurfaceTexture.
        @Override
        public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
            if (holder.getRenderView() != mRenderView) {
                LogUtils.i(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            LogUtils.i(TAG, "===onSurfaceCreated==");
            mSurfaceHolder = holder;
            if (mMediaPlayer != null)
                bindSurfaceHolder(mMediaPlayer, holder, getSurfaceTexture());
        }

        // The holder is dropped first so no new player binds to the dead surface.
        @Override
        public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
            if (holder.getRenderView() != mRenderView) {
                LogUtils.i(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            LogUtils.i(TAG, "===onSurfaceDestroyed==");
            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;
            // Releasing is posted to the handler thread without cancelling the first-frame timer,
            // so it cannot overlap player use from the prepare or start callbacks. The
            // timer keeps running, so if no first frame arrives it still fires its timeout error.
            if (closeStream || HmcpManager.getInstance().getVideoViewType() == 1) {
                // View type 1 equals RENDER_SURFACE_VIEW, so with surface rendering the release is
                // posted even when closeStream is false.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doRelease(true, false);
                    }
                });
            }
        }
    };

    /**
     * Same rewriting as the sync path, but looked up by host in dnsRecords. A path is kept when
     * the resolver returned the host itself; otherwise the host text is replaced by the address,
     * with IPv6 formatted first. Only the video address is stored, in its formatted form.
     * convertFinish is called after both paths are set.
     */
    private void applyResolvedAddresses(String targetHost, String targetPath, String dependHost, String dependPath, DnsConvertCallback callBack, ConcurrentHashMap<String, String> dnsRecords) {
        LogUtils.ifmt(TAG, "convertVideoAndAudioPathASync with DnsManager result:%s", dnsRecords);

        // convert video host
        if (!TextUtils.isEmpty(targetHost) && targetHost.equalsIgnoreCase(dnsRecords.get(targetHost))) {
            mVideoPath = targetPath;
        } else {
            String ip = dnsRecords.get(targetHost);
            boolean isIpv4 = Utils.isIpv4Address(ip);
            if (!isIpv4) {
                ip = Utils.getIpv6AddressStyle(ip);
            }
            mVideoPath = targetPath.replace(targetHost, ip);
            mVideoResloveIp = ip;
        }

        // convert audio host
        if (!TextUtils.isEmpty(dependHost) && dependHost.equalsIgnoreCase(dnsRecords.get(dependHost))) {
            mAudioPath = dependPath;
        } else {
            String ip = dnsRecords.get(dependHost);
            boolean isIpv4 = Utils.isIpv4Address(ip);
            if (!isIpv4) {
                ip = Utils.getIpv6AddressStyle(ip);
            }
            mAudioPath = dependPath.replace(dependHost, ip);
        }

        CountlyUtil.recordEvent("12512", String.format(Locale.US, "convertVideoAndAudioPathASync videoPath %s -> %s, audioPath %s -> %s", URLEncoder.encode(targetPath), URLEncoder.encode(mVideoPath), URLEncoder.encode(dependPath), URLEncoder.encode(mAudioPath)));
        LogUtils.ifmt(TAG, "convertVideoAndAudioPathASync with DnsManager mVideoHost: %s, mVideoPort: %s, videoPath %s -> %s, audioPath %s -> %s", mVideoHost, mVideoPort, targetPath, mVideoPath, dependPath, mAudioPath);

        if (callBack != null) {
            LogUtils.d(TAG, "setVideoAndAudioPathAsync success then convertFinish");
            callBack.convertFinish();
        }
    }
}
