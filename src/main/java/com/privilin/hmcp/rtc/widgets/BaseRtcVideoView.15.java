package com.privilin.hmcp.rtc.widgets;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.widgets.CountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG =  BaseRtcVideoView.class.getSimpleName();
    private int currentVolume;
    private FileDownloadUtil mFileDownloadUtil;
    private int currentNetType;
    private Handler mHmcpHandler;
    public String mAppName;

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
            // Without control and while play is not stopped, a timeout means retrying the cloud
            // service request rather than reporting an error; otherwise the timeout is surfaced to
            // the caller.
            if (!isGetContron && !mRequestManager.isStopPlay) {//没拿到控制权，请求重连
                mRequestManager.getReCloudServiceRequestV2();
            } else {//超时，回调错误
                String errorCode = "100099009";
                // A failing ping-pong check replaces the default code, so the two codes separate a
                // plain timeout from one with an unhealthy link.
                if (cloudPlayInfo != null && !cloudPlayInfo.isPingPongNormal()) {
                    errorCode = "100099099";
                }
                // The cloud id is appended with a dash when present, e.g. "100099009" with id
                // "abc" becomes "100099009-abc"; an empty id leaves the code unchanged.
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode += "-" + mRequestManager.getCloudId();
                }
                // The callback result is stored in the shared field object before being forwarded,
                // so it is read after this assignment when building message 222.
                object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("rootCause", rootCause).put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_timeout)), 23);
                if (mHmcpHandler != null) {
                    Message msg = mHmcpHandler.obtainMessage();
                    msg.what = 222;
                    // The handler receives the JSON as a string, not the object itself.
                    msg.obj = object.toString();
                    mHmcpHandler.sendMessage(msg);
                }
                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            }
        }
    }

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
            // No refresh once either the player state or the connection state is 5.
            if (mPlayerState == 5 || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }
            // A pooled restart that got op4.5 but not yet op5 must not be interrupted by a token
            // refresh; the skip is recorded as event 12200.
            if (isWaitStreamUrlPre()) {
                String message = "refreshStoken cancel because pooled restart receive op4.5 but not receive op5";
                LogUtils.d(TAG, message);
                CountlyUtil.recordEvent("12200", message);
                return;
            }
            if (mRequestManager != null) {
                // The UI message 8 is sent before the request so the UI is updated ahead of the
                // new service call.
                UiMessageSend(8, "");
                mRequestManager.getCloudService(0, 1);
            }
        }
    }

    public class WaitOperationFive extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         */
        public WaitOperationFive(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mPlayerState == 5) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }
            // Only reapplies when control was never obtained; if control arrived during the wait,
            // finishing does nothing.
            if (!isGetContron) {
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                // Preparation is reset before the reconnect request so the new request starts from
                // a fresh state.
                rePreparation();
                if (mRequestManager != null) {
                    mRequestManager.getReCloudServiceRequestV2();
                }
            }
        }
    }

    /**
     * 重连定时器，结束时开始重连
     */
    public class ReconnectAccess extends CountDownTimer {

        /**
         * @param millisInFuture The number of millis in the future from the call
         *                       to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
         */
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


    public class HmNetworkBroadcastReceiver extends BroadcastReceiver {
        private HmNetworkBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "==networkReceiver-----");
            // Broadcasts are ignored until an app name is set.
            if (TextUtils.isEmpty(mAppName)) {
                LogUtils.d(TAG, "==networkReceiver appName isEmpty -----");
                return;
            }
            //在后台和在前台
            if (isBackground) {
                getCurrentNetType();
                if (isNetworkOk) {
                    if (null != mRequestManager && !mRequestManager.isStopPlay) {
                        // A player state of 4 is reset to 0 when the network comes back in the
                        // background.
                        if (mPlayerState == 4) {
                            mPlayerState = 0;
                        }
                    }
                } else {
                    pauseDownloadTask();
                }
                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                // currentNetType holds the previous type here; it is updated only after the
                // comparisons below.
                LogUtils.e(TAG, "==networkReceiver currentNetType = " + (currentNetType == 1 ? "wifi" : "mobile"));
                boolean toReplay = false;
                //netInfo!=null才有效
                if (netInfo != null && netInfo.isAvailable()) {
                    int type = netInfo.getType();
                    LogUtils.e(TAG, "networkReceiver=>TYPE_WIFI== ok ===>" + type);
                    // Tips are shown only on a real switch between wifi and mobile, judged against
                    // the type stored on the previous broadcast.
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
                        LogUtils.e(TAG, "==networkReceiver=>set replay is true");
                        toReplay = true;
                    }
                    if (toReplay) {
                        LogUtils.e(TAG, "==networkReceiver=>to replay");
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    // Any change of network type stops a running speed test and records why as
                    // event 13704 with stopByApp "0".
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
                    // Stored last so the next broadcast compares against this network type.
                    currentNetType = type;
                    ConfigUtil.updateNetInfo(getContext());
                } else {
                    // 无可用网络
                    isNetworkOk = false;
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
            // Volume changes are not tracked while in the background, so currentVolume may be
            // stale on return.
            if (isBackground) {
                return;
            }
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {//媒体音量改变才通知
                // Defaults to -1 when the extra is absent, which never equals STREAM_MUSIC, so
                // such broadcasts are ignored.
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    int systemMediaVolume = VolumeUtils.getCurrentMediaVolumeInt(context);
                    // Only a real change in media volume is forwarded; repeated broadcasts at the
                    // same level leave currentVolume and the pending message untouched.
                    if (currentVolume != systemMediaVolume) {
                        currentVolume = systemMediaVolume;
                        mHmcpHandler.removeMessages(22);
                        // Debounces volume changes: each new level cancels any pending message 22
                        // and schedules a fresh one, so a burst of key presses yields one message
                        // 2000 ms after the last change.
                        mHmcpHandler.sendEmptyMessageDelayed(22, 2000);
                    }
                }
            }
        }
    }
}
