package com.privilin.hmcp.rtmp.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rtmp init
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {

    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public int mAxisStatus;//当前movestatus
    public String mAppName;

    public PointCoord mTrackBallL;//滑动事件 临时

    /**
     * The down coordinate stays fixed; each dpad move produces a point on the outer edge of the
     * box so that, after transformation, the dpad value lies in [-1,1].
     */
    public FPoint dpadPoint;//ACTION_DOWN生成的坐标不变，对abs_dpad依次的ACTION_MOVE分别生成处于box外侧边界点上的坐标，使得dpad经过坐标变换后的值在[-1,1]之间


    private int currentVolume;
    private FileDownloadUtil mFileDownloadUtil;

    /**
     * 维护一个map实际只接受一个 morePointMove的value
     */
    public ConcurrentHashMap<String, String> mapModeEventMap;
    private int currentNetType;

    private Handler mHmcpHandler;

    /**
     * 摇杆轨迹拆分线程
     *
     */
    public class MorePointThread extends Thread {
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
                // Each segment is driven by the previous point (hisPoint): its keyType decides the
                // action and its runTime the duration, so the first item only seeds hisPoint.
                for (PointCoord2 item : coord.pointList) {
                    // A runTime of 0 would give a zero divisor in pointMove and an empty move
                    // loop, so it is replaced with 100 ms here, mutating the shared point list.
                    if (item.runTime == 0) {
                        item.runTime = 100; // 默认100ms
                    }
                    if (hisPoint != null) {
                        processMorePoint(item);
                    }
                    hisPoint = item;
                }
                // A final call with null lets the last point's keyType release any held touch;
                // keyType 1 and 3 treat null as "finish and lift".
                processMorePoint(null);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void processMorePoint(PointCoord2 currentPoint) throws InterruptedException {
            // keyType 0 lifts and ends the run, 1 presses once and drags, 2 taps in place, and 3
            // drags then taps at the destination; other values do nothing for that segment.
            switch (hisPoint.keyType) {
                case 0:
                    // keyType 0 also clears the running flag, but the loop in run keeps iterating
                    // over the remaining points.
                    reMovePoint();
                    break;
                case 1:
                    if (currentPoint == null) {
                        reMovePoint();
                        break;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                        isDown = true;
                    }
                    pointMove(currentPoint);
                    break;
                case 2:
                    // A touch still held from an earlier drag is lifted first, and the pause lets
                    // the remote side see the up before the new down.
                    if (isDown) {
                        sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                    }
                    sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    // After the tap the thread idles for this point's runTime before the next
                    // segment starts.
                    Thread.sleep(hisPoint.runTime);
                    break;
                case 3:
                    if (currentPoint == null) {
                        reMovePoint();
                        break;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                        isDown = true;
                    }
                    // 移动到终点后在终点再点击一次
                    pointMove(currentPoint);
                    sendMotionEvent(2, new FPoint(currentPoint.x, currentPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    Thread.sleep(clickTime);
                    sendMotionEvent(1, new FPoint(currentPoint.x, currentPoint.y));
                    // Records hisPoint rather than currentPoint as the held position while the
                    // finger is down at the destination.
                    mapModeEventMap.put("morePointMove", hisPoint.x + ","+ hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(currentPoint.x, currentPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
            }
        }

        /**
         * Only sends an up event when a touch is held, so it can be reached several times without
         * emitting duplicate releases.
         */
        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            setMorePointIsRun(false);
        }

        private void pointMove(PointCoord2 currentPoint) throws InterruptedException {
            int i = 0;
            // Integer division when both sides are ints: the step per millisecond is the
            // whole-number quotient, so a 10-pixel move over 100 ms yields 0 and the path only
            // snaps to the end point at the final move.
            float xs = (currentPoint.x - hisPoint.x) / hisPoint.runTime;
            float ys = (currentPoint.y - hisPoint.y) / hisPoint.runTime;
            while (i < hisPoint.runTime) {
                sendMotionEvent(3, new FPoint(hisPoint.x + i * xs, hisPoint.y + i * ys));
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                // Clamps the elapsed counter so the last step lands exactly on runTime; with
                // runTime 100 and moveTime 18 the samples fall at 0, 18, 36, 54, 72, 90, then 100
                // ends the loop.
                i = Math.min(i + moveTime, hisPoint.runTime);
                Thread.sleep(moveTime);
            }
            // Sends the exact end point after the loop, because the stepped positions never reach
            // currentPoint themselves.
            sendMotionEvent(3, new FPoint(currentPoint.x, currentPoint.y));
            mapModeEventMap.put("morePointMove", currentPoint.x + "," + currentPoint.y);
        }
    }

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
        public boolean equals(Object obj) {
            if (obj instanceof FPoint) {
                FPoint pointObj = (FPoint)obj;
                // Exact float comparison; hashCode is not overridden, so equal points can hash
                // differently in hash-based collections.
                return this.x == pointObj.x && this.y == pointObj.y;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    /**
     * 网络变化广播接收
     *
     *
     */
    public class HmNetworkBroadcastReceiver extends BroadcastReceiver {
        private HmNetworkBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(mAppName)){
                LogUtils.d(TAG,"networkReceiver appName isEmpty -----");
                return;
            }
            // In the background only the network state is refreshed; a player in state 4 is reset
            // to 0 when the network is back and play has not been stopped, otherwise downloads are
            // paused.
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
                    // Only a switch between wifi and mobile is reported; the first connection, or
                    // a change from another type, sends no switch callback.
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
                        mHmcpHandler.sendEmptyMessage(0);
                    }
                    // Runs on any change of type, including recovery from no network, since
                    // currentNetType keeps the last seen type.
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
                    // Must be updated after the comparisons above, because they need the old type.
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
        private PointCoord coord;
        private int keycode;// 上下左右
        private int i = 0;

        /**
         * @param millisInFuture 总时长
         * @param countDownInterval 调用间隔
         */
        public DpadTimer(long millisInFuture, long countDownInterval, int keyCode, PointCoord coord) {
            super(millisInFuture, countDownInterval);
            // In portrait the view is rotated, so each direction maps to the one a quarter-turn
            // away (up becomes left, left becomes down, and so on); an unlisted keyCode leaves
            // keycode at 0 and onTick sends nothing.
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
            i++;
            // The offset grows by a quarter of the radius per tick and caps at 4, so from the
            // fourth tick on the point sits on the box edge, for example rx 100 gives 25, 50, 75,
            // 100.
            i = Math.min(i,4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    sendMotionEvent(3, dpadPoint = new FPoint(coord.x, coord.y + (coord.ry * -0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    sendMotionEvent(3, dpadPoint = new FPoint(coord.x, coord.y + (coord.ry * 0.25f * i)));
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    sendMotionEvent(3, dpadPoint = new FPoint(coord.x + (coord.rx * -0.25f * i), coord.y));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    sendMotionEvent(3, dpadPoint = new FPoint(coord.x + (coord.rx * 0.25f * i), coord.y));
                    break;
            }
        }

        @Override
        public void onFinish() {
        }
    }


    /**
     * 滑动轨迹优化mTrackBallL
     *
     */
    public class TrackBallTask extends CountDownTimer {

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 调用间隔
         */
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // A status of 2 means a slide is still in progress; when the timer runs out it is
            // ended with an up at the last trackball point, and the status is reset so it is not
            // lifted twice.
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    /**
     * 超时任务
     */
    public class TimeOutTask extends CountDownTimer {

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
                // A broken ping-pong gives its own error code, and the cloud id is appended after
                // a dash when one is known.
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

                // The error JSON is also posted as message 222 when a handler exists; the callback
                // above has already run either way.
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
            if (mPlayerState == 5 || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }
            // While a pooled restart waits for the stream URL, a refresh would disrupt it, so the
            // refresh is skipped and logged.
            if(isWaitStreamUrlPre()){
                String temp = "refreshStoken cancel because pooled restart receive op4.5 but not receive op5";
                LogUtils.d(TAG, temp);
                CountlyUtil.recordEvent("12200", temp);
                return;
            }

            if (mRequestManager != null) {
                // The socket is torn down before requesting the cloud service again so the new
                // session does not overlap the old one.
                disconnectSocketIo(true, true, true);
                UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                mRequestManager.getCloudService(0, 1);
            }
        }
    }

    public class WaitOperationFive extends CountDownTimer {
        public WaitOperationFive(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // 游戏已结束则不再等待
            if (mPlayerState == 5) {
                LogUtils.e(TAG, "=OperationStream===game over no WaitOperationFive ====");
                return;
            }
            if (!isGetContron) {
                LogUtils.e(TAG, "=OperationStream=WaitOperationFive time out, reapply 211");
                // mRequestManager is not null-checked here, unlike the other timers.
                mRequestManager.getReCloudServiceRequestV2();
            }
        }
    }


    public class ReconnectAccess extends CountDownTimer{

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
     * 移动端调节音量
     */
    public class VolumeChangeReceiver extends BroadcastReceiver {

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
            // Only music-stream volume changes are handled; other streams and other actions are
            // ignored.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                int soundInt = VolumeUtils.getCurrentMediaVolumeInt(context);
                // Repeated broadcasts with the same level are dropped, and pending message 22 is
                // replaced, so a burst of changes sends one update 2 s after the last change.
                if (currentVolume != soundInt) {
                    currentVolume = soundInt;
                    mHmcpHandler.removeMessages(22);
                    mHmcpHandler.sendEmptyMessageDelayed(22, 2000);
                }
            }

        }
    }

}
