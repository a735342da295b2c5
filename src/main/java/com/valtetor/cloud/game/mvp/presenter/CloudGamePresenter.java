package com.valtetor.cloud.game.mvp.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.cloudgame.client.core.base.mvp.BasePresenter;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.manager.SessionManager;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.mvp.view.CloudGameView;

/**
 * Runs one cloud game session for the screen: sets the session up, plays it through the video
 * view, turns the player's status reports into steps of the screen and hands the requests the game
 * in the cloud sends (pay, links, clipboard, permissions...) to the screen.
 */
public class CloudGamePresenter extends BasePresenter<CloudGameView> {

    private boolean started;
    private boolean playing;
    private boolean loading;
    private boolean netError;
    private boolean installPrompting;
    private HmcpVideoView videoView;
    private String lastSpeed = "";
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * While the game plays, hands the view's latency to the screen once a second, for the stats
     * overlay and the download's speed limit.
     */
    private final Runnable latencyTask = new Runnable() {
        @Override
        public void run() {
            if (view == null || !playing || videoView == null) {
                return;
            }
            VideoDelayInfo info = videoView.getClockDiffVideoLatencyInfo();
            if (info != null) {
                view.receiveCloudGameLatency(info.getNetDelay());
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Starts the session over: the uid the launch chose, the account signed in, and the cloud SDK
     * set up for it.
     */
    public void reset(Activity activity) {
        started = false;
        playing = false;
        netError = false;
        GameConfig config = GameConfig.getInstance();
        config.setUserInfo(config.getCurrentUid());
        SessionManager.getInstance().setLoggedIn(true);
        if (view != null) {
            view.initSdkSuccess(!TextUtils.isEmpty(config.getSdkKey()) && !TextUtils.isEmpty(config.getCurrentUid()));
        }
    }

    public void attachVideo(HmcpVideoView videoView) {
        this.videoView = videoView;
        videoView.setHmcpPlayerListener(playerListener);
    }

    /**
     * Asks the cloud for the game: the player answers with queue, ready and first-frame reports.
     */
    public void startVideo(HmcpVideoView videoView) {
        GameConfig config = GameConfig.getInstance();
        if (!TextUtils.isEmpty(config.getGameUrl())) {
            view.loadWebGame();
            return;
        }
        loading = true;
        view.showLoadingMessage(config.getLoadingText());
        if (!HmcpManager.INIT_SUCCESS) {
            // SdkHelper.init has sent the sign-in; the game is asked for once the SDK is in.
            HmcpManager.getInstance().init(videoView.getContext(), new OnInitCallBackListener() {
                @Override
                public void success() {
                    // the service's settings for the game (promotions, full game) come with the sign-in
                    GameConfig.getInstance().update(HmcpManager.getInstance().getAppConfig());
                    if (view != null) {
                        startVideo(videoView);
                    }
                }

                @Override
                public void fail(String errorMessage) {
                    playerListener.onPlayerError("init", errorMessage);
                }
            });
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("appName", config.getBigPackageName());
        bundle.putString("cToken", config.getSdkKey());
        bundle.putString("userDeviceInfo", config.getCurrentUid());
        bundle.putString("appChannel", MicroApp.getInstance().getChannelId());
        bundle.putSerializable("orientation", "2".equals(config.getOrientation())
                ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE);
        bundle.putLong("playTime", config.getPlayTimeLimit());
        videoView.play(bundle);
    }

    public final HmcpPlayerListener playerListener = new HmcpPlayerListener() {

        @Override
        public void onPlayStatus(int status, long value, String data) {
            handleStatus(status, value, data);
        }

        @Override
        public void onMessage(Message message) {
            handleMessage(message);
        }

        @Override
        public void onPlayerError(String errorCode, String errorMsg) {
            loading = false;
            StatisticsReporter.report(2003, errorCode, errorMsg);
            if (view != null) {
                view.onInitFailed(errorMsg);
            }
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onSceneChanged(String sceneMessage) {
        }

        @Override
        public void onInputMessage(String message) {
        }

        @Override
        public void onInputDevice(int device, int operationType) {
        }
    };

    final void handleStatus(int status, long value, String data) {
        if (view == null) {
            return;
        }
        switch (status) {
            case Constants.STATUS_START_PLAY:
                // An instance is ready: the user confirms, then startPlay streams it.
                started = true;
                loading = false;
                view.onRunning(true);
                view.onGameReadyToPlay();
                break;
            case Constants.STATUS_FIRST_FRAME_ARRIVAL:
                // Started (waiting for the user's Start) ends as the stream plays.
                started = false;
                playing = true;
                loading = false;
                MicroApp.getInstance().setCid(HmcpManager.getInstance().getCloudId());
                view.hideLoading();
                view.onFirstFrameShown();
                handler.removeCallbacks(latencyTask);
                handler.postDelayed(latencyTask, 1000);
                break;
            default:
                LogUtils.dTag("CloudGamePresenter", "status " + status + " " + data);
                break;
        }
    }

    /**
     * The game in the cloud asks the device for something: a JSON payload with an "action".
     */
    final void handleMessage(Message message) {
        if (view == null || message == null || TextUtils.isEmpty(message.payload)) {
            return;
        }
        JSONObject payload;
        try {
            payload = JSON.parseObject(message.payload);
        } catch (Exception e) {
            LogUtils.eTag("CloudGamePresenter", "not a request: " + message.payload);
            return;
        }
        String data = payload.getString("data");
        switch (String.valueOf(payload.getString("action"))) {
            case "pay":
                view.receivePay(message.payload);
                break;
            case "openUrl":
                view.receiveOpenUrl(message.payload);
                break;
            case "clipboard":
                view.onClipboard(data);
                break;
            case "permission":
                view.startPermissionRequest(data);
                break;
            case "gps":
                view.needGps();
                break;
            case "screenCap":
                view.saveScreenCap(data);
                break;
            case "uploadPic":
                view.uploadPic();
                break;
            case "share":
                view.startShare(data);
                break;
            case "otherUI":
                view.enterInOtherUI(data);
                break;
            default:
                LogUtils.dTag("CloudGamePresenter", "unknown request " + message.payload);
                break;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setInstallPrompting(boolean prompting) {
        installPrompting = prompting;
    }

    public void markNetError(boolean error) {
        netError = error;
    }

    public void setCurrentCid(String cid) {
        MicroApp.getInstance().setCid(cid);
        GameConfig.getInstance().setHookingCid(null);
    }

    public String getCoverImage() {
        return GameConfig.getInstance().getCoverImage();
    }

    public void showSpeed(String speed) {
        lastSpeed = speed;
    }

    public void reportLatency(long delay) {
        StatisticsReporter.report(2004, String.valueOf(delay), lastSpeed);
    }

    /**
     * Keeps the cloud instance running for time ms after the player leaves (on-hook).
     */
    public void setHookTime(String cloudId, long time) {
        GameConfig.getInstance().setHookingCid(cloudId);
        JSONObject request = new JSONObject();
        request.put("action", "hook");
        request.put("time", time);
        if (videoView != null) {
            videoView.sendMessageToInstance(request.toJSONString());
        }
        if (view != null) {
            view.onHookStarted(time);
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.onPause();
        }
    }

    public void releaseVideo(HmcpVideoView videoView) {
        playing = false;
        handler.removeCallbacks(latencyTask);
        if (videoView != null) {
            videoView.release();
        }
    }

    public void resumeGame() {
        if (videoView != null && started) {
            videoView.startPlay();
        }
    }

    public void retryConnect() {
        if (videoView != null) {
            startVideo(videoView);
        }
    }

    public void retryLoad() {
        retryConnect();
    }

    public void reloadGame() {
        retryConnect();
    }

    public void restart() {
        MicroApp.getInstance().restartApp();
    }
}
