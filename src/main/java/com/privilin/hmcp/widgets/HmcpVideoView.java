package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.cloud.video.DownloadLifeCycleCallback;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.rtc.widgets.BaseRtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * The cloud game's view the app holds. It plays through the WebRTC view (BaseRtcVideoView); when
 * the service gives the instance's stream as RTMP, that view hands over (OnStreamTypeChangeListener)
 * and the play goes on in the RTMP view (RtmpVidewView). Touch, keys, gamepad, mouse and the soft
 * keyboard reach the view playing, which sends them to the instance.
 */
public class HmcpVideoView extends FrameLayout {

    private static final String TAG = "HmcpVideoView";

    private HmcpPlayerListener mListener;
    private AbsIjkVideoView mVideoView;
    private Bundle mPlayBundle;
    /** Set between play and release: the service is asked for the instance. */
    private boolean isPlayRequested;
    /** Set from startPlay (or a take-over) until the next play: the instance given is streamed. */
    private boolean isStreamStarted;

    private final OnStreamTypeChangeListener mStreamTypeChangeListener = new OnStreamTypeChangeListener() {
        @Override
        public void onChange(SwitchStreamTypeData data) {
            post(() -> switchStreamType(data));
        }
    };

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        }
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mListener = listener;
        if (mVideoView != null) {
            mVideoView.setHmcpPlayerListener(listener);
        }
    }

    /** The view the play goes through now (WebRTC or RTMP); null before the first play. */
    public AbsIjkVideoView getVideoView() {
        return mVideoView;
    }

    private void showVideoView(AbsIjkVideoView videoView) {
        if (mVideoView != null) {
            removeView(mVideoView);
        }
        mVideoView = videoView;
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setHmcpPlayerListener(mListener);
        videoView.setStreamTypeChangeListener(mStreamTypeChangeListener);
        videoView.requestFocus();
    }

    /**
     * Asks the service for the game the bundle names (appName, cToken, orientation, playTime,
     * userDeviceInfo...): the WebRTC view takes the play and asks for the instance at once; the
     * service's reports (queue, instance ready) come as statuses. The stream waits for startPlay.
     */
    public void play(Bundle bundle) {
        mPlayBundle = new Bundle(bundle);
        if (mVideoView == null) {
            showVideoView(new BaseRtcVideoView(getContext()));
        }
        HmcpManager.getInstance().setRtcStream(mVideoView instanceof BaseRtcVideoView);
        if (!HmcpManager.INIT_SUCCESS) {
            // the view refuses a play before the SDK signed in (100000003)
            mVideoView.play();
            return;
        }
        mVideoView.play(bundle);
        isPlayRequested = true;
        isStreamStarted = false;
        mVideoView.holdStream(true);
        mVideoView.startPlay();
    }

    /**
     * Takes over another device's play by its cloud id and pin code: the WebRTC view streams that
     * instance here; the listener hears the result and, later, a control lost.
     */
    public void contron(Control control, OnContronListener listener) {
        if (mVideoView == null) {
            showVideoView(new BaseRtcVideoView(getContext()));
        }
        HmcpManager.getInstance().setRtcStream(mVideoView instanceof BaseRtcVideoView);
        // the take-over's play: the taken instance's game, known once the service hands it over
        mPlayBundle = new Bundle();
        isPlayRequested = true;
        isStreamStarted = true;
        mVideoView.holdStream(false);
        mVideoView.controlInternal(control, listener);
    }

    /**
     * The service's instance is streamed: the stream the play's instance waits with starts (or
     * starts as soon as the instance is given); after the play ended the service is asked again.
     */
    public void startPlay() {
        if (mVideoView == null) {
            LogUtils.e(TAG, "startPlay without a play");
            return;
        }
        isStreamStarted = true;
        if (isPlayRequested) {
            mVideoView.startStream();
        } else {
            isPlayRequested = true;
            mVideoView.holdStream(false);
            mVideoView.startPlay();
        }
    }

    /**
     * The service gives the instance's stream in the other type: the playing view stops without
     * ending the instance and the other view plays it on.
     */
    private void switchStreamType(SwitchStreamTypeData data) {
        if (mVideoView == null || data == null) {
            return;
        }
        LogUtils.i(TAG, "stream type " + data.type + " for " + data.mCloudId);
        if (!mPlayBundle.containsKey("appName")) {
            // a take-over: the game the service handed over
            mPlayBundle.putString("appName", mVideoView.getAppName());
        }
        mVideoView.releaseNotStop();
        AbsIjkVideoView next = "RTMP".equals(data.type) ? new RtmpVidewView(getContext()) : new BaseRtcVideoView(getContext());
        showVideoView(next);
        HmcpManager.getInstance().setRtcStream(next instanceof BaseRtcVideoView);
        next.holdStream(!isStreamStarted);
        next.play(mPlayBundle);
        next.loadSwitchStreamTypeData(data);
        // the new view asks the service again for the same instance and streams it its way
        next.startPlay();
    }

    public boolean sendMessage(String content, MessageType type, OnSendMessageListener listener) {
        return mVideoView != null && mVideoView.sendMessage(content, type, listener);
    }

    public boolean sendWsMessage(String content, WsMessageType type, OnSendWsMessageListener listener) {
        if (mVideoView == null) {
            if (listener != null) {
                listener.sendWsMessageFail("wsServer is not connect, please retry");
            }
            return false;
        }
        return mVideoView.sendWsMessage(content, type, listener);
    }

    /** Sends a command to the instance's input socket. */
    public boolean sendMessageToInstance(String eventContent) {
        if (mVideoView instanceof BaseRtcVideoView) {
            return ((BaseRtcVideoView) mVideoView).sendMessageToInstance(eventContent);
        }
        if (mVideoView instanceof RtmpVidewView) {
            return ((RtmpVidewView) mVideoView).sendMessageToInstance(eventContent);
        }
        return false;
    }

    /** Brings the game back to the front on the instance. */
    public void backToGame() {
        if (mVideoView != null) {
            mVideoView.backToGame();
        }
    }

    public List<ResolutionInfo> getResolutionList() {
        return mVideoView == null ? Collections.emptyList() : mVideoView.getResolutionList();
    }

    public boolean onSwitchResolution(int type, ResolutionInfo resolution, int status) {
        return mVideoView != null && mVideoView.onSwitchResolution(type, resolution, status);
    }

    public void setAudioMute(boolean mute) {
        if (mVideoView != null) {
            mVideoView.setAudioMute(mute);
        }
    }

    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return mVideoView == null ? null : mVideoView.getClockDiffVideoLatencyInfo();
    }

    /**
     * Downloads the instance's file (e.g. a screen capture) to the phone; the callback hears how
     * it goes. A file named without its cloud folder is looked up in the instance's file list,
     * which gives its folder and size.
     */
    public void download(final CloudFile file, final DownloadLifeCycleCallback callback) {
        if (mVideoView == null) {
            callback.onFail(DownloadMode.NORMAL, DownloadTaskProxy.ERROR_CODE_ILLEGAL_SERVICE_STATA, "no play");
            return;
        }
        final DownloadTaskProxy proxy = mVideoView.mDownloadTaskProxy;
        if (!TextUtils.isEmpty(file.getCloudPath())) {
            proxy.execute(Collections.singletonList(file), DownloadMode.NORMAL, callback);
            return;
        }
        proxy.queryFiles(new QueryCallback() {
            @Override
            public void onQuery(List<CloudFile> fileList) {
                for (CloudFile listed : fileList) {
                    if (listed.getName().equals(file.getName())) {
                        file.setCloudPath(listed.getCloudPath());
                        file.setSize(listed.getSize());
                        proxy.execute(Collections.singletonList(file), DownloadMode.NORMAL, callback);
                        return;
                    }
                }
                callback.onDownloadFail(file, DownloadTaskProxy.ERROR_CODE_ILLEGAL_ARGUMENT, "not on the instance: " + file.getName());
            }

            @Override
            public void onQueryFail(int errorCode, String message) {
                callback.onFail(DownloadMode.NORMAL, errorCode, message);
            }
        });
    }

    /** Hands the phone's file to the instance. */
    public void upload(CloudFile file) {
        if (mVideoView == null) {
            LogUtils.e(TAG, "upload without a play: " + file);
            return;
        }
        mVideoView.mCloudFileManager.upload(file, new UpdateCallback() {
            @Override
            public void onUpdated(List<CloudFile> list) {
                LogUtils.i(TAG, "uploaded " + list);
            }

            @Override
            public void onUpdateFail(int errorCode, String message) {
                LogUtils.e(TAG, "upload failed: " + errorCode + " " + message);
            }
        });
    }

    public void startRecord() {
        if (mVideoView != null) {
            mVideoView.startRecord();
        }
    }

    public void handlePermissionResult(String permission, boolean isOpen) {
        if (mVideoView != null) {
            mVideoView.handlePermissionResult(permission, isOpen);
        }
    }

    public void onStart() {
        if (mVideoView != null) {
            mVideoView.onStart();
        }
    }

    public void onResume() {
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    public void onPause() {
        if (mVideoView != null) {
            mVideoView.onPause();
        }
    }

    public void onStop() {
        if (mVideoView != null) {
            mVideoView.onStop();
        }
    }

    public void onRestart(int force) {
        if (mVideoView != null) {
            mVideoView.onRestart(force);
        }
    }

    public void onDestroy() {
        if (mVideoView != null) {
            mVideoView.onDestroy();
        }
    }

    /** Ends the play: stream and sockets close, the cloud id is forgotten. */
    public void release() {
        isPlayRequested = false;
        if (mVideoView != null) {
            mVideoView.release();
        }
        HmcpManager.getInstance().setCloudId("");
        CountlyUtil.mCloudID = "";
    }
}
