/*
 * Runs one live-streaming session. start() moves the LiveItem into START_LIVE and asks the VLink
 * to create a task. onLiveCreateSuccess then parses the returned stream arguments, initialises and
 * starts the native stream, the encoder and capture, and begins a one-second stats poll. Encoded
 * frames and queued user frames go to the native layer from the encoder callbacks. Native and
 * encoder messages are posted to a Handler on the creating thread, and handleMessage either
 * applies them or forwards them to the LiveTaskListener. Every lifecycle step goes through
 * changeState, which rejects transitions its table does not allow.
 */
package com.netease.cc.newlive.stream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.cc.newlive.MelteFenConstants;
import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.encoder.VideoEncoder;
import com.netease.cc.newlive.userdata.UserFrame;
import com.netease.cc.newlive.utils.MelteFenUtils;
import com.netease.cc.newlive.utils.EncodeStatCollector;
import com.netease.cc.newlive.utils.EnvSwitcher;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.SwitcherConfig;
import com.netease.cc.newlive.utils.UserDataProtocol;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamTask extends NativeStream implements Handler.Callback, VideoEncoder.Callback, NativeVLink.VLinkListener, EncodeStatCollector.Listener {
    /**
     * Shared across all tasks and incremented once per construction, giving each task a sequential
     * id that appears in its log tag and is passed to createVLinkLiveTask.
     */
    private static int sTaskCounter = 0;


    private VideoEncoder encoder;
    /**
     * Holds the same object that fillStreamParams later fills in, so it includes the added
     * audioparam, userinfo and stream_stat entries.
     */
    private JSONObject liveResponse;
    protected LiveItem liveItem;
    protected ICapture capture;

    public interface DurationCallback {
        /**
         * Receives the running total of liveItem.counter.liveDuration in milliseconds, not only
         * the latest segment.
         */
        void onDuration(long j);
    }


    protected Handler handler;
    /**
     * Zero until the stream actually starts, so duration math adds nothing for a session that
     * never reached streaming.
     */
    private long startTime;
    private Vector<UserFrame> pendingFrames;
    private LiveTaskListener taskListener;
    private NativeVLink vLink;
    protected final String tag;
    private int taskId;

    LiveStreamTask(LiveItem liveItem, ICapture captureComponent, NativeVLink vLink, LiveTaskListener listener) {
        this.startTime = 0;
        this.pendingFrames = new Vector<>();
        this.taskId = sTaskCounter++;
        this.tag = "LiveTask-" + this.taskId;

        this.liveItem = liveItem;
        this.capture = captureComponent;
        this.vLink = vLink;
        this.taskListener = listener;

        // The Handler is bound to the constructing thread's Looper, so messages from native code
        // and the encoder are handled on that thread.
        this.handler = new Handler(Looper.myLooper(), this);

        // Only a switcher value of exactly 1 passes true to the encoder. The default 0, or any
        // other value, passes false.
        int int_profile = SwitcherConfig.getSwitcherValueInt(liveItem.context, "encoder_profile_baseline_v2", 0);
        this.encoder = new VideoEncoder(this, int_profile == 1, new EncodeStatCollector(this));
        this.initContext();

        LogUtil.LOGF(tag, "new live task");
    }

	/**
	 * capture.prepare() runs even when the transition is rejected. Creation only starts from
	 * STOP_STREAM or STOP_LIVE, and the result arrives later through onLiveCreateSuccess or
	 * onLiveCreateFail.
	 */
	public void start() {
        LiveStreamUtil.verifyIntegrity(liveItem);
        vLink.setListener(this);

        capture.prepare();
        if (changeState(LiveItem.LiveState.START_LIVE)) {
            // Cleared so time from an earlier run is not counted again before the new stream
            // starts.
            startTime = 0;
            createLiveTask();
        }
    }

    protected void createLiveTask() {
        vLink.createVLinkLiveTask(LiveStreamUtil.buildLiveInfoJson(liveItem), taskId);
    }

    /**
     * Works only from START_LIVE or STREAMING. Duration is recorded before teardown, and capture
     * is stopped before the encoder so no frames are fed to a stopped encoder.
     */
    public void stopTask(boolean disconnect, DurationCallback callback) {
        if (changeState(LiveItem.LiveState.STOP_STREAM)) {
            accumulateDuration(callback);

            stopCapture();
            stopEncoder();
            stopStream();
            deleteLiveTask(disconnect);
        }
    }

    protected void deleteLiveTask(boolean disconnect) {
        vLink.deleteVLinkLiveTask(disconnect);
    }

    /**
     * Example: if the stream started 90,000 ms before the stop, 90,000 is added to liveDuration
     * and the callback receives the new total.
     */
    private void accumulateDuration(DurationCallback callback) {
        int totalTime = 0;
        if (startTime > 0) {
            totalTime = (int) (System.currentTimeMillis() - startTime);
        }

        liveItem.counter.liveDuration += totalTime;
        if (callback != null) {
            callback.onDuration(liveItem.counter.liveDuration);
        }
    }

    /**
     * The result is ignored. The move succeeds only from START_LIVE or STOP_STREAM, so a streaming
     * task must go through stopTask first.
     */
    public void stopLive() {
        changeState(LiveItem.LiveState.STOP_LIVE);
    }

    public void addPendingFrame(String userData) {
        // Uses the platform default charset. The bytes wait in the queue until an encoded frame
        // with pts above 100 flushes them.
        byte[] bytes = userData.getBytes();
        UserFrame pf = new UserFrame(bytes, bytes.length);
        pendingFrames.add(pf);
    }

    private void flushPendingFrames(long deltaTime, long timestamp) {
        if (deltaTime <= 100L) {
            return;
        }

        if (pendingFrames == null || pendingFrames.isEmpty()) {
            return;
        }

        // Vector.add locks the same monitor, so frames added from another thread wait until the
        // loop and clear finish and cannot be lost between them.
        synchronized (pendingFrames) {
            for (UserFrame frame : pendingFrames) {
                // Each frame is stamped with wall-clock milliseconds since the encoder start, not
                // with the pts of the frame that triggered the flush.
                addUserFrame(frame.data, frame.length, System.currentTimeMillis() - encoder.getStartTime());
            }
            pendingFrames.clear();
        }
    }

    public void setGameType(int type) {
        liveItem.stats.gameType = type;
        // Rebuilds and resends the whole live-info JSON so the VLink sees the new game type.
        vLink.resetGameType(LiveStreamUtil.buildLiveInfoJson(liveItem));
    }

    public void setAudioMuted(boolean mute) {
        nativeMuteAudio(mute);
    }

    private void fillStreamParams(JSONObject streamParams) {
		try {
			JSONObject audioParam = new JSONObject();
			audioParam.put("audio_engine", liveItem.engineConfig.isForceSysAudio() ? MelteFenConstants.AUDIO_ENGINE.SYS.getValue() : MelteFenConstants.AUDIO_ENGINE.CC.getValue());
			// Expects a "videoparam" object, as applyVideoParams already does. An audio_codec of 1
			// maps to encoder type 2, and any other value maps to 5.
			audioParam.put("audio_encoder_type", streamParams.optJSONObject("videoparam").optInt("audio_codec") == 1 ? 2 : 5);
			audioParam.put("audio_mute", liveItem.liveConfig.getMuteAudio() ? 1 : 0);
			streamParams.put("audioparam", audioParam);

			JSONObject userInfo = new JSONObject();
			userInfo.put("ccid", liveItem.stats.ccid);
			userInfo.put("uid", liveItem.stats.uid);
			streamParams.put("userinfo", userInfo);

            JSONObject videoStat = new JSONObject();
            videoStat.put("avg_encode_time", 0);
            videoStat.put("max_encode_time", 0);
            videoStat.put("fps", 0);
            // Seeds the stats block with zeros; real values are supplied later through
            // updateStreamStat.
            streamParams.put("stream_stat", videoStat);
        } catch (JSONException e) {
            // A JSONException leaves streamParams only partly filled, and init still runs with it.
            e.printStackTrace();
        }
    }

    @Override
    public void onLiveCreateSuccess(String stream_args) {
        LogUtil.LOGI(this.tag, "onLiveCreateSuc " + stream_args);
        try {
            // Covers a stop that happened while creation was pending. onLiveCreateFail notifies
            // only in START_LIVE, so here nothing beyond a log line results.
            if (liveItem.state != LiveItem.LiveState.START_LIVE) {
                onLiveCreateFail(-4014);
                return;
            }

            // The state becomes STREAMING before the native stream starts, so a failure from
            // startStream is reported through handleStreamError's STREAMING check.
            changeState(LiveItem.LiveState.STREAMING);

            JSONObject streamParams = new JSONObject(stream_args);
            liveResponse = streamParams;
            applyVideoParams(streamParams);
            fillStreamParams(streamParams);

            String liveInfo = init(streamParams.toString());
            long startT = startStream();
            // A negative return is an error code and aborts before the encoder or capture starts.
            if (startT < 0) {
                handleStreamError((int)startT);
                return;
            }

            // The native start time becomes the encoder's time base, and sendUserData and
            // flushPendingFrames stamp data relative to it.
            startEncoder(startT);
            startCapture();

            startTime = System.currentTimeMillis();
            // Starts the once-per-second stream-info poll that handleMessage keeps rescheduling.
            handler.sendEmptyMessageDelayed(310, 1000L);

            EnvSwitcher.reportStreamStat(liveItem.stats, liveInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	private void applyVideoParams(JSONObject streamParams) {
		JSONObject videoParam = streamParams.optJSONObject("videoparam");
		// Missing keys read as 0 through optInt. These values supply the width, height and offsets
		// that startEncoder uses.
		liveItem.setSizeAndOffset(videoParam.optInt("width"), videoParam.optInt("height"),
				videoParam.optInt("fps"), videoParam.optInt("vbr"));
	}

    private void startEncoder(long startT) {
        encoder.start(liveItem.width, liveItem.height, liveItem.offsetX, liveItem.offsetY, startT, liveItem.eglContext);
    }

    private void stopEncoder() {
        encoder.stop();
    }

    private void startCapture() {
        capture.start();
    }

    private void stopCapture() {
        capture.stop();
    }

    @Override
    public void onLiveCreateFail(int retCode) {
        LogUtil.LOGF(tag, "on live create fail " + retCode);
        if (liveItem.state == LiveItem.LiveState.START_LIVE) {
            notifyListener(-4002, retCode, 0, null);
        }
    }

    @Override
    public void onLiveDeleted(int retCode) {
        LogUtil.LOGF(tag, "on live deleted");
        // Reports how long the stream ran (0 if it never started) after resetting the counters.
        liveItem.counter.reset();

        int streamTime = 0;
        if (startTime > 0) {
            streamTime = (int) (System.currentTimeMillis() - startTime);
        }

        taskListener.onStreamError(streamTime);
    }

    @Override
    public void onPostMessage(int msgCode, int width, int height, Object obj) {
        taskListener.onMessage(msgCode, width, height, obj);
    }

    @Override // com.netease.cc.newlive.stream.NativeStream
    public void postMsg(int msgCode, int liveCode, int arg2, String jsons) {
        // Code 1007 is not logged, here or in handleMessage.
        if (msgCode != 1007) {
            LogUtil.LOGI(tag, "post msg " + msgCode + " " + liveCode + " " + arg2);
        }
        // Read into a local because destroy2 sets the field to null. Native messages arriving
        // after destroy2 are dropped.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(msgCode, liveCode, arg2, jsons).sendToTarget();
        }
    }

    @Override
    public void onEncodedFrame(byte[] data, int length, long pts, long timestamp) {
        addVideoFrame(data, length, pts, timestamp);
        // The video frame is handed over first, then any pending user frames are flushed.
        flushPendingFrames(pts, timestamp);
    }

    @Override
    public void onEncoderMessage(int msgCode) {
        handler.obtainMessage(msgCode, 0, 0, null).sendToTarget();
    }

    public void setEncoderOption(int option) {
        this.encoder.setOption(option);
    }

    /**
     * Allowed moves are START_LIVE to STREAMING, STOP_LIVE or STOP_STREAM; STREAMING to
     * STOP_STREAM; STOP_STREAM to START_LIVE or STOP_LIVE; and STOP_LIVE to START_LIVE or RELEASE.
     * Any other current state, including RELEASE, rejects every move. The listener hears only
     * about accepted changes.
     */
    private boolean changeState(LiveItem.LiveState newState) {
        boolean validate = true;
        switch (liveItem.state) {
            case START_LIVE:
                if (newState != LiveItem.LiveState.STREAMING && newState != LiveItem.LiveState.STOP_LIVE && newState != LiveItem.LiveState.STOP_STREAM) {
                    validate = false;
                }
                break;
            case STREAMING:
                if (newState != LiveItem.LiveState.STOP_STREAM)
                    validate = false;
                break;
            case STOP_STREAM:
                if (newState != LiveItem.LiveState.START_LIVE && newState != LiveItem.LiveState.STOP_LIVE)
                    validate = false;
                break;
            case STOP_LIVE:
                if (newState != LiveItem.LiveState.START_LIVE && newState != LiveItem.LiveState.RELEASE)
                    validate = false;
                break;
            default:
                validate = false;
                break;
        }

        if (validate) {
            LogUtil.LOGF(tag, "change stat from " + liveItem.state + " to " + newState);
            liveItem.state = newState;
            taskListener.onStateChanged(newState);
        } else {
            LogUtil.LOGE(tag, "can not change stat from " + liveItem.state + " to " + newState);
        }

        return validate;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        if (msg.what != 1007 && msg.what != 310) {
            LogUtil.LOGI(tag, "handle msg " + msg.what + " " + msg.arg1 + " " + msg.arg2);
        }

        switch (msg.what) {
            case 302:
				// Storing the mute flag in the config also makes the next fillStreamParams start
				// muted.
				liveItem.liveConfig.setMuteAudio((Boolean)msg.obj);
                setAudioMuted((Boolean) msg.obj);
                break;

            case 303:
                sendUserData(msg.arg1, (String) msg.obj);
                break;

            case 304:
                addPendingFrame((String)msg.obj);
                break;

            case 305:
                setGcMode((Boolean)msg.obj, msg.arg1);
                break;

            case 306:
                setNsMode((Boolean)msg.obj, msg.arg1);
                break;

            case 307:
                enableBackgroundMusic((Boolean)msg.obj);
                break;

            case 308:
                setAudioConnectMicMode((Boolean)msg.obj);
                break;

            case 309:
                setEchoCancelEnable((Boolean)msg.obj);
                break;

            case 310:
                // Polling stops once the state leaves STREAMING, because the next tick is
                // scheduled only here.
                if (liveItem.state == LiveItem.LiveState.STREAMING) {
                    int[] streamInfo = getStreamInfo();

                    liveItem.counter.primaryStreamInfo = streamInfo[0];
                    liveItem.counter.secondaryStreamInfo = streamInfo[1];
                    handler.sendEmptyMessageDelayed(310, 1000L);
                }
                break;
            case 401:
                liveItem.liveConfig.setMuteAudio((Boolean)msg.obj);
                setAudioMuted((boolean)msg.obj);
                break;
            // Error codes and any other unhandled codes reach the listener unchanged.
            default:
                notifyListener(msg.what, msg.arg1, msg.arg2, msg.obj);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing in a
        // plain Handler.
        return false;
    }

    @Override
    public void onEncodeStat(int total, int fps, int time) {
        updateStreamStat(total, fps, time);
    }

    private void notifyListener(int msgCode, int width, int height, Object obj) {
        taskListener.onMessage(msgCode, width, height, obj);
    }

    private void handleStreamError(int errorCode) {
        LogUtil.LOGF(tag, "stream error " + errorCode + " " + liveItem.state);
        if (liveItem.state == LiveItem.LiveState.STREAMING) {
            notifyListener(errorCode, 0, 0, null);
        }
    }

    public void sendUserData(int type, String data) {
        // Empty data is dropped, except for type 30, which gets a generated placeholder text.
        if (TextUtils.isEmpty(data)) {
            if (type != 30) {
                return;
            } else {
                data = String.format(Locale.US, "this is msg %d", type);
            }
        }

        byte[] userData = MelteFenUtils.utf8ToUnicode(data).getBytes();

        // User data is accepted only while STREAMING.
        if (liveItem == null || liveItem.state != LiveItem.LiveState.STREAMING) {
            LogUtil.LOGF(tag, "[ud] add user data error " + (userData != null ? userData.toString() : "null"));
            return;
        }

        // The layout is a 4-byte protocol header, then one type byte, then the payload. For
        // example, a 10-byte payload becomes 15 bytes. Type 300 is stored as 300 & 0xff = 44.
        byte[] sendData = new byte[userData.length + 5];
        System.arraycopy(UserDataProtocol.HEADER, 0, sendData, 0, 4);

        byte[] typeBytes = new byte[1];
        typeBytes[0] = (byte) (type & 0xff);
        System.arraycopy(typeBytes, 0, sendData, 4, typeBytes.length);
        System.arraycopy(userData, 0, sendData, typeBytes.length + 4, userData.length);

        long startT = encoder.getStartTime();
        // A zero start time means the encoder has no time base yet, so the data is discarded.
        if (startT == 0) {
            LogUtil.LOGF(tag,"[ud] add user data error " + (userData != null ? userData.toString() : "null") + " for error startT");
            return;
        }
        long time = System.currentTimeMillis();
        LogUtil.LOGF(tag,"[ud] java add user data " + (time - startT));
        addUserData(sendData, sendData.length, time - startT);
    }

    public void destroy2() {
        LogUtil.LOGF(tag, "destroy");
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        pendingFrames.clear();
        // Removing every queued message also ends the 310 poll loop. Clearing handler makes
        // postMsg drop later native messages before destroyNative tears the stream down.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        destroyNative();
    }

    public String toString() {
        return tag;
    }

    /**
     * onStreamError receives the milliseconds streamed when the VLink deletes the task. onMessage
     * receives forwarded handler messages and create or stream errors.
     */
    public interface LiveTaskListener {
        void onStateChanged(LiveItem.LiveState state);
        void onMessage(int msgCode, int arg1, int arg2, Object obj);
        void onStreamError(int streamTime);
    }
}
