package com.privilin.hmcp.rtc.widgets;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.business.GetCloudImeTransaction;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public ButtonMappings mCurrentButtonMappings; // 按键mapping
    private OnContronListener mOnContronListener;
    public int mAxisStatus = 0;
    public float moveSpeed;
    public TrackBallRMoveThread moveThread;
    public PointCoord mHatCoord;
    public int mCurrentInputMode;
    public ConcurrentHashMap<String, String> mapModeEventMap;
    public Paint paint;
    public String mappingVersion;
    public int pointCode;
    public boolean morePointIsRun;
    public FPoint dpadPoint;
    public PointCoord mTrackBallR;
    public PointCoord mTrackBallL;

    public void mappingProcessDpad(float xAxis, float yAxis){
        if(TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord point = null;
            // 0.5 acts as a dead zone, so a hat axis must be pushed past half its range before it
            // counts as a direction.
            if (xAxis > 0.5) {
                point = mCurrentButtonMappings.buttonRight;
            } else if (xAxis < -0.5) {
                point = mCurrentButtonMappings.buttonLeft;

            }
            // The vertical test runs after the horizontal one and overwrites it, so a diagonal hat
            // position resolves to up or down, never left or right.
            if (yAxis > 0.5) {
                point = mCurrentButtonMappings.buttonDown;
            } else if (yAxis < -0.5) {
                point = mCurrentButtonMappings.buttonUp;
            }

            // 事件类型: 1 按下, 2 抬起
            if (point != null) {
                // Only one hat point is held at a time. The previous point is released before the
                // new one is pressed, so moving straight from left to right sends release(left)
                // and then press(right), even when the point did not change.
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, point);
                mHatCoord = point;
            } else {
                // A centred hat (both axes within ±0.5) releases whatever point was held and
                // leaves nothing pending.
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        }else{
            // 映射版本下方向键使用的自定义键码
            int keyCode = 0;
            if (xAxis > 0.5) {
                keyCode = 994;
            } else if (xAxis < -0.5) {
                keyCode = 995;

            }
            if (yAxis > 0.5) {
                keyCode = 996;
            } else if (yAxis < -0.5) {
                keyCode = 997;
            }

            if (keyCode != 0) {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
                processKey2(keyCode, 1);
                pointCode = keyCode;
            } else {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
            }
        }

    }

    /**
     * Used as a one-shot delay. Only onFinish acts: it releases the left trackball if it is still
     * in state 2 and resets the state to 0.
     */
    public class TrackBallTask extends CountDownTimer {
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2,0,0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    /**
     * At most one move thread exists. Later calls only change its direction. Stopping clears the
     * flag and drops the reference, and the thread itself sends the final release on its next loop
     * check, which can take up to one 80 ms sleep.
     */
    public void sendTrackBallRMove( boolean isMove, float mSpx, float mSpy){
        if(isMove) {
            if (moveThread == null) {
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(mSpx, mSpy);
                moveThread.start();
            } else {
                moveThread.setMoveSp(mSpx, mSpy);
            }
        }else{
            if (moveThread != null) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }


    /**
     * Readings whose magnitude is within the device's flat range are reported as 0. A negative
     * historyPos reads the current sample instead of a historical one. If the device has no range
     * for this axis, the raw value is returned unfiltered.
     */
    public static float getCenteredAxis(final MotionEvent event, final InputDevice device, final int axisPosition, int historyPos){
        final InputDevice.MotionRange motionRange = device.getMotionRange(axisPosition, event.getSource());
        if (motionRange != null) {
            final float flat = motionRange.getFlat();
            float value = historyPos<0?event.getAxisValue(axisPosition):event.getHistoricalAxisValue(axisPosition, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
            return 0;
        }
        return event.getAxisValue(axisPosition);
    }

    /**
     * On failure, the stop sequence in controlFailed runs before the listener is told the result.
     */
    private void getContronResult(boolean isSuccess, String result) {
        if (!isSuccess) {
            controlFailed(result);
        }
        if (mOnContronListener != null) {
            mOnContronListener.contronResult(isSuccess, result);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ("migu".equals("master")) {
            LogUtils.d(TAG, "migu draw circle stay bottom_left of background");
            paint.setAntiAlias(true);// 设置画笔为抗锯齿
            paint.setColor(Color.GRAY);// 设置画笔颜色
            paint.setStrokeWidth(1f);// 线宽
            paint.setStyle(Paint.Style.FILL);// 选择空心或实心
            Point deviceScreenSize = new Point();
            ConfigUtil.getScreenSize(getContext(), deviceScreenSize);
            int width = 300;
            int scaled = (mOrientation == ScreenOrientation.LANDSCAPE ?
                    deviceScreenSize.x / deviceScreenSize.y : deviceScreenSize.y / deviceScreenSize.x) * width;
            int x = mOrientation == ScreenOrientation.LANDSCAPE ? scaled : width;
            int y = deviceScreenSize.y / 2
                    +  (mOrientation == ScreenOrientation.LANDSCAPE ? width : scaled);
            canvas.drawCircle(x, y, 1f, paint);
        }
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }

    private void parseBoardType(String url){
        String regUrl = new String(url);
        String urlKey = "url=";
        String startSymKey = "st=";
        int index1 = regUrl.indexOf(urlKey);
        int index2 = regUrl.indexOf(startSymKey);
        if(index1>=0&&index2>=0) {
            regUrl = regUrl.substring(index1, index2);
        }else{
            boardType = null;
            return;
        }
        if(TextUtils.isEmpty(regUrl)){
            boardType = null;
            return;
        }
        String regex = "(\\d+\\.\\d+\\.\\d+\\.\\d+)\\:(\\d+)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(regUrl);
        boolean bool = m.find();
        if(!bool){
            boardType = null;
            return;
        }
        m.group(1);
        String port = m.group(2);
        if(TextUtils.isEmpty(port)){
            return;
        }
        if("7681".equals(port)){
            boardType = ResourceManager.getString(R.string.privilin_hmcp_board_type_i_ii);
        } else {
            boardType = ResourceManager.getString(R.string.privilin_hmcp_board_type_iii);
        }
    }

    /**
     * Marks the scene, notifies the listener, abandons any download, and then stops playback with
     * player state 5 before the shared teardown runs.
     */
    private void controlLost(PlayStreamPayload data) {
        addScene(2L);
        if (mOnContronListener != null) {
            mOnContronListener.contronLost();
        }
        if (null != mDownloadTaskProxy) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

    /**
     * The UI is told of the failure (message 40, carrying errorMessage) before the play info is
     * reset, the player state is set to 0, and the shared teardown runs.
     */
    private void controlFailed(final String msg) {
        object = new JSONObject();
        try {
            object.put("errorMessage", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(40, object.toString());
        if(cloudPlayInfo != null){
            cloudPlayInfo.reset();
        }
        setPlayerState(0);
        onStopInternal();
    }

    /**
     * Shared teardown for lost and failed control. An IME switch that is still waiting for its ack
     * gets answered here with result 0 and code "1003", so its caller is not left waiting.
     */
    private void onStopInternal(){
        resetState();
        disconnectWebSocket();
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "control lost";
            result.reportMessage = "control lost";
            switchIMECallback(result);
        }
        if(mGetCloudImeTransaction != null){
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("control lost");
        }
        stopReportClockDiffLatency();
        cleanTimer();
        PingManager.getInstance().stop();
        mHmIMEManager.hideInput();
        RecordHelper.getsInstance().stop();
        mHmRtcAdapter.unRegisterPermissionHandler();
        CountDownUtil.cancel("cidCacheTimer");
        cleanCidForControlLost();
    }

    @Override
    public void handlePermissionResult(String permission , boolean isOpen){
        // Each callback is one-shot. It is removed after it is invoked, so a second result for the
        // same permission is only logged.
        synchronized (mPermissionCBs) {
            HmPermissionCallback mPermissionCB = mPermissionCBs.get(permission);
            if (mPermissionCB == null) {
                Log.e(TAG, "Permission of " + permission + " callback is null.");
                return;
            }
            mPermissionCB.handlePermissionResult(isOpen);
            mPermissionCBs.remove(permission);
        }
    }

    /**
     * Equality compares both floats exactly, with no tolerance.
     */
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
                FPoint p = (FPoint) obj;
                return x == p.x && y == p.y;
            }
            return false;
        }
        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    /**
     * Drives the right trackball from its start point, moving one step every 80 ms, with
     * coordinates clamped to [0,1]. When a step reaches an edge, the touch is released and pressed
     * again at the start point, so the drag continues. For example, with a start of 0.5, moveSpeed
     * 0.1 and z = 1, x runs 0.6, 0.7 … 1.0, then resets to 0.5 and steps to 0.6.
     */
    public class TrackBallRMoveThread extends Thread {
        private float mx;
        private float my;
        private float x;
        private float y;
        private float z;
        private float rz;
        private boolean isSend = true;

        public TrackBallRMoveThread(float x, float y) {
            this.mx = x;
            this.my = y;
            this.x = x;
            this.y = y;
        }
        @Override
        public void run() {
            super.run();
            mapModeEventMap.put("trackBallRMove", "" + this.x +this.y );
            // 事件类型: 1 按下, 2 抬起, 3 移动
            while (isSend && !morePointIsRun) {
                x = chooseNo(x + moveSpeed * z);
                y = chooseNo(y + moveSpeed * rz);
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    sendMotionEvent(3, new FPoint(x, y));
                    sendMotionEvent(2, new FPoint(this.x, this.y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + this.x + " , " + this.y);
                    sendMotionEvent(1, new FPoint(this.x, this.y));
                    x = chooseNo(x + moveSpeed * z);
                    y = chooseNo(y + moveSpeed * rz);
                    sendMotionEvent(3, new FPoint(this.x, this.y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
                    sendMotionEvent(3, new FPoint(this.x, this.y));
                }
                try {
                    sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
            // The closing move and release are skipped when a multi-point sequence preempted the
            // loop. In that case the "trackBallRMove" entry is also left in the map.
            if (!morePointIsRun) {
                sendMotionEvent(3, new FPoint(this.x, this.y));
                sendMotionEvent(2, new FPoint(this.x, this.y));
                mapModeEventMap.remove("trackBallRMove");
            }
        }

        /**
         * 设置是否停止发消息
         */
        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }

        /**
         * 设置移动方向分量
         */
        public void setMoveSp(float sp, float sy) {
            // Portrait rotates the stick: horizontal input moves along y, and vertical input moves
            // along -x.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.z = sy;
                this.rz = -sp;
            } else {
                this.z = sp;
                this.rz = sy;
            }
        }

        /**
         * Clamps a coordinate to the normalised range [0,1].
         */
        private float chooseNo(float value) {
            return Math.max(Math.min(value, 1f), 0f);
        }
    }

    /**
     * Plays coord.pointList as consecutive pairs. The keyType of the earlier point decides what
     * happens on the way to the next point, and a final call with null closes the last point.
     */
    public class MorePointThread extends Thread {

        private PointCoord coord;
        private long clickTime = 50;
        private int moveTime = 18;
        private PointCoord2 hisPoint;
        private boolean isDown;

        public MorePointThread(PointCoord coord) {
            this.coord = coord;
        }

        @Override
        public void run() {
            super.run();
            try {
                for (PointCoord2 nowPoint : coord.pointList) {
                    // A runTime of 0 becomes 100 ms. This also keeps the divisions in pointMove
                    // from dividing by zero.
                    if (nowPoint.runTime == 0) {
                        nowPoint.runTime = 100;
                    }
                    if (hisPoint != null) {
                        processMorePoint(nowPoint);
                    }
                    hisPoint = nowPoint;
                }
                // Closes the last point. Types 1 and 3 release here, type 2 performs its click,
                // and type 0 releases.
                processMorePoint(null);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void processMorePoint(PointCoord2 nowPoint) throws InterruptedException {
            // The "morePointMove" map entry is set while a touch is down and removed on every
            // release, so it reflects whether a touch is active.
            switch (hisPoint.keyType) {
                case 3: // 滑动后点击
                    if (nowPoint == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(nowPoint);
                    sendMotionEvent(2, new FPoint(nowPoint.x, nowPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    Thread.sleep(clickTime);
                    sendMotionEvent(1, new FPoint(nowPoint.x, nowPoint.y));
                    mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(nowPoint.x, nowPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
                case 2: // 原地点击
                    // A touch left down by an earlier drag is released before the tap, with a gap
                    // of clickTime.
                    if (isDown) {
                        sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                    }
                    sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    // After the tap, the thread waits for the point's runTime before the next
                    // point.
                    Thread.sleep(hisPoint.runTime);
                    break;
                case 1: // 按下并滑动
                    if (nowPoint == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(nowPoint);
                    break;

                case 0: // 抬起
                    reMovePoint();
                    break;
            }
        }

        /**
         * Releases only if a touch is down, but always clears the running flag. This lets the
         * trackball thread resume.
         */
        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            setMorePointIsRun(false);
        }

        /**
         * Interpolates linearly over runTime ms, in steps of moveTime (18 ms). For example, with
         * runTime 100, moves are sent at i = 0, 18, 36, 54, 72 and 90, and i is capped at 100,
         * which ends the loop. The exact end point is then sent last.
         */
        private void pointMove(PointCoord2 nowPoint) throws InterruptedException {
            float dx = (nowPoint.x - hisPoint.x) / hisPoint.runTime;
            float dy = (nowPoint.y - hisPoint.y) / hisPoint.runTime;
            for (int i = 0; i < hisPoint.runTime; ) {
                sendMotionEvent(3,
                        new FPoint(hisPoint.x + i * dx, hisPoint.y + i * dy));
                mapModeEventMap.put("morePointMove", "" + hisPoint.x + "," + hisPoint.y);
                i = Math.min(i + moveTime, hisPoint.runTime);
                Thread.sleep(moveTime);
            }
            sendMotionEvent(3, new FPoint(nowPoint.x, nowPoint.y));
            mapModeEventMap.put("morePointMove", "" + nowPoint.x + "," + nowPoint.y);
        }
    }

    /**
     * Moves a touch away from coord in the key's direction. Each tick adds a quarter of the
     * radius, capped after 4 ticks, so the offset reaches the full rx or ry and then holds.
     */
    public class DpadTimer extends CountDownTimer {
        private int keycode;
        private int i = 0;
        private PointCoord coord;
        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
            super(millisInFuture, countDownInterval);
            // Portrait rotates the keys: left becomes down, right becomes up, down becomes right,
            // and up becomes left. Any other key code leaves keycode at 0, and no ticks send
            // anything.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                }
            } else {
                this.keycode = keycode;
            }
            this.coord = coord;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // i counts ticks starting from 1 and stops at 4, which caps the offset at 1.0 × the
            // radius.
            i = Math.min(++i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dpadPoint = new FPoint(coord.x + coord.rx *(-0.25f*i), coord.y);
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dpadPoint = new FPoint(coord.x + coord.rx *(0.25f*i), coord.y);
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    dpadPoint = new FPoint(coord.x, coord.y + coord.ry *(0.25f*i));
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    dpadPoint = new FPoint(coord.x, coord.y + coord.ry *(-0.25f*i));
                    sendMotionEvent(3, dpadPoint);
                    break;
            }
        }
        @Override
        public void onFinish() {
        }
    }

    private void callbackSdkDisplayInfo(PlayStreamPayloadData playStreamPayloadData) {
        // Returns with nothing sent only when there is no sdkDisplayInfo and either idcId or
        // idcName is empty.
        if ((TextUtils.isEmpty(playStreamPayloadData.idcId) || TextUtils.isEmpty(playStreamPayloadData.idcName))
                && (playStreamPayloadData.sdkDisplayInfo == null)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // sdkDisplayInfo takes precedence over the idc fields. If it fails to parse, the JSON
            // object created before parsing is sent, which is "{}" in that case.
            if (playStreamPayloadData.sdkDisplayInfo != null) {
                jsonObject = new JSONObject(playStreamPayloadData.sdkDisplayInfo);
            } else {
                jsonObject.put("idcId", playStreamPayloadData.idcId);
                jsonObject.put("idcName", playStreamPayloadData.idcName);
            }
        } catch (JSONException e) {

        }
        UiMessageSend(44, jsonObject.toString());
    }
}
