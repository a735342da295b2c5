package com.privilin.hmcp.rtmp.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    public float mLastX;
    public float mLastY;
    public float mLastZ;
    public float mLastRZ;
    public float mLastHatX;
    public float mLastHatY;
    private OnContronListener mOnContronListener;
    public boolean morePointIsRun;
    public Paint paint;
    public int mCurrentInputMode;
    public ButtonMappings mCurrentButtonMappings;
    public String mappingVersion;
    public int pointCode;
    public PointCoord mHatCoord;
    public int mAxisStatus;
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord mTrackBallRZ;
    public int mAxisStatusR;
    public boolean mTrackBallRMove;
    public float moveSpeed;
    public TrackBallTask mTrackBallTask;
    public TrackBallRMoveThread moveThread;
    public ConcurrentHashMap<String, String> mapModeEventMap;

    /**
     * Returns early for events with no device. Mode 4 turns stick and hat input into mapped touch
     * events; mode 1 forwards raw axes over the instance websocket. Other modes are ignored.
     */
    public void processJoystickInput(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) {
            return;
        }
        // Calculate interesting things about the joystick position.
        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float hatX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        float hatY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        if (mCurrentInputMode == 4) {
            String eventContent = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + eventContent);
            if (mTrackBallL != null) {
                if (x == 0 && y == 0) {
                    // The left stick has returned to centre. The lift is not sent here; it is
                    // deferred to TrackBallTask, which sends it only if mAxisStatus is still 2
                    // when the timer ends.
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(3, mTrackBallL);
                        // Restarts the timer, so repeated centring events push the deferred lift
                        // back.
                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + eventContent);
                        // Deflections outside what distencePC accepts are replaced by the values
                        // from getPCdistence before the coordinates are scaled.
                        if (!TrackBallUtil.distencePC(x, y)) {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);
                        }
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            // In portrait the axes are swapped and x is negated to follow the
                            // rotated screen. With rx 0.1 and y 0.5, for example, the touch moves
                            // 0.05 right of centre.
                            sendMotionEvent(3, new FPoint(mTrackBallL.x + mTrackBallL.rx * y, mTrackBallL.y - mTrackBallL.ry * x));
                        } else {
                            sendMotionEvent(3, new FPoint(mTrackBallL.x + mTrackBallL.rx * x, mTrackBallL.y + mTrackBallL.ry * y));
                        }

                    } else {
                        if (!TrackBallUtil.distencePC(x, y)) {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);
                        }
                        sendMotionEvent(3, new FPoint(mTrackBallL.x + mTrackBallL.rx * x, mTrackBallL.y + mTrackBallL.ry * y));
                    }

                }
            }
            if (mTrackBallR != null) {
                // Right-stick state: 1 means a touch is down, 2 means it was released. Press and
                // lift are each sent once per transition, and mTrackBallRMove selects between an
                // absolute offset and a continuous drag thread.
                if (z == 0 && rz == 0) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(3, mTrackBallR);
                            sendMotionEvent(2, mTrackBallR);
                            // Cached press and lift state lets held mapped touches be replayed or
                            // cleared later.
                            cacheModeMapEvent(2, 0, 0, mTrackBallR);
                        } else {
                            sendTrackBallRMove(false, z, rz);
                        }
                    }
                } else {
                    if (mAxisStatusR != 1) {
                        mAxisStatusR = 1;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(1, mTrackBallR);
                            cacheModeMapEvent(1, 0, 0, mTrackBallR);
                        } else {
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, z, rz);
                            cacheModeMapEvent(1, 0, 0, mTrackBallR);
                        }
                    } else {
                        // A zero radius would pin the drag to the centre point, so a default of
                        // 0.18 is written into the mapping itself the first time it is needed.
                        if (mTrackBallR.rx == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if (mTrackBallR.ry == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }

                        if (mTrackBallRMove) {
                            sendTrackBallRMove(true, z, rz);
                        } else {
                            sendMotionEvent(3, new FPoint(mTrackBallR.x + mTrackBallR.rx * z, mTrackBallR.y + mTrackBallR.ry * rz));
                        }
                    }
                }
            }
            if (mTrackBallRZ != null && mTrackBallRZ.keyCode != 0) {
                if (rz != 0 || z != 0) {
                    if (!TrackBallUtil.distencePC(z, rz)) {
                        String[] pointSt = TrackBallUtil.getPCdistence(z, rz);
                        z = Float.parseFloat(pointSt[0]);
                        rz = Float.parseFloat(pointSt[1]);
                    }
                    // The RZ target is re-centred on its origin oX,oY on every event. The 0.06 and
                    // 0.11 scales differ per axis, so full deflection (1, 1) moves 0.06
                    // horizontally and 0.11 vertically.
                    float rzX = mTrackBallRZ.x = mTrackBallRZ.oX + 0.06f * z;
                    float rzY = mTrackBallRZ.y = mTrackBallRZ.oY + 0.11f * rz;
                    sendMotionEvent(3, new FPoint(rzX, rzY));
                }
            }
            mappingProcessDpad(hatX, hatY);
        } else if (mCurrentInputMode == 1) {
            // Mode 1 needs the websocket; without it the event is dropped.
            if (mWebSocketManager == null) {
                return;
            }
            boolean isChange = false;
            boolean isChange2 = false;
            // Only axis changes are sent, so a resting stick produces no traffic. Left and right
            // sticks are tracked separately, so downEventMap can store a neutral message for each
            // held stick.
            if (mLastX != x) {
                mLastX = x;
                isChange = true;
            }
            if (mLastY != y) {
                mLastY = y;
                isChange = true;
            }
            if (mLastZ != z) {
                mLastZ = z;
                isChange2 = true;
            }
            if (mLastRZ != rz) {
                mLastRZ = rz;
                isChange2 = true;
            }
            if (isChange || isChange2) {
                String eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, z, rz);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                if (isChange) {
                    if ((x == 0) && (y == 0)) {
                        downEventMap.remove("gamePadTrackBallL");
                    } else {
                        // The cached value zeroes the left stick but keeps the right stick's
                        // values, so replaying it releases only this stick.
                        String value = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0f, 0f, z, rz);
                        downEventMap.put("gamePadTrackBallL", value);
                    }
                }
                if (isChange2) {
                    if ((z == 0) && (rz == 0)) {
                        downEventMap.remove("gamePadTrackBallR");
                    } else {
                        String value = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0f, 0f);
                        downEventMap.put("gamePadTrackBallR", value);
                    }
                }
            }

            isChange = false;
            if (mLastHatX != hatX) {
                mLastHatX = hatX;
                isChange = true;
            }

            if (mLastHatY != hatY) {
                mLastHatY = hatY;
                isChange = true;
            }
            if (isChange) {
                String eventContent = "";
                eventContent = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);

                eventContent = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);

                // The empty value only marks that the hat is held; any non-zero hat value counts.
                if ((hatY == 0) && (hatX == 0)) {
                    downEventMap.remove("gamePadABS");
                } else {
                    downEventMap.put("gamePadABS", "");
                }

            }
        }
    }

    public void mappingProcessDpad(float hatX, float hatY) {
        int processPointCode = 0;
        if (TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord coord = null;
            // Vertical is tested after horizontal, so on a diagonal the up or down mapping wins.
            if (hatX > 0.5) {
                coord = mCurrentButtonMappings.buttonRight;
            } else if (hatX < -0.5) {
                coord = mCurrentButtonMappings.buttonLeft;
            }
            if (hatY > 0.5) {
                coord = mCurrentButtonMappings.buttonDown;
            } else if (hatY < -0.5) {
                coord = mCurrentButtonMappings.buttonUp;
            }
            // The previously held direction is released before the new one is pressed, so at most
            // one hat touch is down. It is re-pressed even when the direction has not changed.
            if (coord != null) {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, coord);
                mHatCoord = coord;
            } else {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        } else {
            // With a mapping version the hat goes through processKey2 with codes 994 to 997
            // instead of screen coordinates. pointCode holds the key currently down, and 0 means
            // none.
            if (hatX > 0.5) {
                processPointCode = 994;
            } else if (hatX < -0.5) {
                processPointCode = 995;
            }
            if (hatY > 0.5) {
                processPointCode = 996;
            } else if (hatY < -0.5) {
                processPointCode = 997;
            }
            if (processPointCode != 0) {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
                processKey2(processPointCode, 1);
                pointCode = processPointCode;
            } else {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
            }
        }
    }

    public void sendTrackBallRMove(boolean isMove, float z, float rz) {
        if (isMove) {
            //如果 未初始化线程
            if (moveThread == null) {
                // A new thread always starts from the right stick's mapped centre, not from where
                // a previous drag ended.
                moveThread = new TrackBallRMoveThread(mTrackBallR.x, mTrackBallR.y);
                moveThread.setMoveSp(z, rz);
                moveThread.start();
            } else {
                moveThread.setMoveSp(z, rz);
            }
        } else {
            //如果 需要结束或者线程正在运行
            if (moveThread != null) {
                // Only clears the thread's loop flag; the thread finishes its current 80 ms sleep
                // before it sends the final lift. Dropping the reference lets the next deflection
                // start a fresh thread from the stick's origin.
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    /**
     * Returns the axis value, or 0 while it lies inside the device's flat dead zone. A historyPos
     * below 0 reads the current sample; otherwise it reads that historical sample. Axes without a
     * motion range are returned raw, with no dead zone applied.
     */
    public static float getCenteredAxis(MotionEvent event, InputDevice device,
                                        int axis, int historyPos) {
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value = historyPos < 0 ? event.getAxisValue(axis) :
                    event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }

    /**
     * On failure the stop sequence runs before the listener is told.
     */
    private void getContronResult(boolean result, String error) {
        if (!result) {
            controlFailed(error);
        }
        if (mOnContronListener != null) {
            mOnContronListener.contronResult(result, error);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        boolean isMigu = "migu".equals("master");
        if (isMigu) {
            LogUtils.d(TAG, "migu draw circle stay bottom_left of background");
            paint.setAntiAlias(true);           //设置画笔为抗锯齿
            paint.setColor(0xFF888888);            //设置画笔颜色
            paint.setStrokeWidth(1f);           //线宽
            paint.setStyle(Paint.Style.FILL);   //实心效果

            Point point = new Point();
            ConfigUtil.getScreenSize(getContext(), point);
            int x = 300, y = 300;
            if (mOrientation == ScreenOrientation.LANDSCAPE) {
                x = point.x / point.y * 300;
            } else {
                y = point.y / point.x * 300;
            }

            canvas.drawCircle(x, point.y / 2 + y, 1, paint);    //画圆圈座标系
        }
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    public int getmCurrentInputMode() {
        return mCurrentInputMode;
    }

    /**
     * 控制链路被释放
     */
    private void controlLost(PlayStreamPayload playStreamPayload) {
        addScene(2L);
        if (null != mOnContronListener) {
            mOnContronListener.contronLost();
        }
        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.setUrl(null);
            mDownloadTaskProxy.setCid(null);
            mDownloadTaskProxy.cancelDownload(null, null);
        }
        stopPlay();
        setPlayerState(5);
        onStopInternal();
    }

    /**
     * Player state 0 is set on failure; controlLost uses 5 instead.
     */
    private void controlFailed(String errMsg) {
        object = new JSONObject();
        try {
            object.put("errorMessage", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiMessageSend(StatusCallbackUtil.getCallbackData(40, object.toString()));
        CloudPlayInfo playInfo = IjkVideoView.cloudPlayInfo;
        if (playInfo != null) {
            playInfo.reset();
        }
        setPlayerState(0);
        onStopInternal();
    }

    /**
     * A pending IME switch is answered with code 1003 so its callback is never left waiting once
     * control is gone.
     */
    private void onStopInternal() {
        resetState();
        disconnectWebSocket();
        // 停止获取切换输入法信息的定时器，并且回调
        if (isSwitchIMETiming()) {
            cancelSwitchIMEAckTimer();
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "control lost";
            result.reportMessage = "control lost";
            switchIMECallback(result);
        }
        if (mGetCloudImeTransaction != null) {
            mGetCloudImeTransaction.cancelGetCloudImeTypeTask("control lost");
        }
        stopReportClockDiffLatency();
        cleanTimer();
        // 隐藏输入法
        mHmIMEManager.hideInput();
        //停止录屏
        RecordHelper.getsInstance().stop();

        // 控制链路断开后取消定时器
        CountDownUtil.cancel("cidCacheTimer");

        // 控制链路断开后，清空缓存的cid
        cleanCidForControlLost();
    }

    private void callbackSdkDisplayInfo(PlayStreamPayloadData playData) {
        // An sdkDisplayInfo string takes precedence over idcId and idcName. If it fails to parse,
        // the object stays empty and the callback is still sent.
        if ((!TextUtils.isEmpty(playData.idcId) && !TextUtils.isEmpty(playData.idcName))
                || (playData.sdkDisplayInfo != null)) {
            JSONObject object = new JSONObject();
            try {
                if (playData.sdkDisplayInfo != null) {
                    object = new JSONObject(playData.sdkDisplayInfo);
                } else {
                    object.put("idcId", playData.idcId);
                    object.put("idcName", playData.idcName);
                }
            } catch (JSONException e) {

            }
            UiMessageSend(StatusCallbackUtil.getCallbackData(44, object.toString()));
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

        /**
         * Exact float comparison; hashCode is not overridden, so equal points may hash
         * differently.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FPoint) {
                FPoint o = (FPoint) obj;
                if (this.x == o.x && this.y == o.y)
                    return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    public class TrackBallRMoveThread extends Thread {
        private float x, mx, y, my;
        private float z, rz;
        private boolean isSend = true;

        public TrackBallRMoveThread(float x, float y) {
            mx = x;
            my = y;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            super.run();
            // Records that a right-stick drag is held, so mapModeEventMap can show which mapped
            // touches are still down.
            mapModeEventMap.put("trackBallRMove", x + "" + y);
            // The loop ends when setIsSend(false) is called or when morePointIsRun becomes set. In
            // the second case no final move or lift is sent and the cached trackBallRMove entry is
            // left in place.
            while (isSend && !morePointIsRun) {
                x = chooseNo(x + moveSpeed * z);
                y = chooseNo(y + moveSpeed * rz);
                // Once either coordinate is clamped onto the 0..1 edge, the drag is lifted at the
                // edge, re-pressed at the starting point mx,my and advanced one step. This lets a
                // held stick keep turning without running out of screen.
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    sendMotionEvent(3, new FPoint(x, y));
                    sendMotionEvent(2, new FPoint(this.x, this.y));
                    this.x = mx;
                    this.y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + this.x + " , " + this.y);
                    sendMotionEvent(1, new FPoint(this.x, this.y));
                    x = chooseNo(x + moveSpeed * z);
                    y = chooseNo(y + moveSpeed * rz);
                    sendMotionEvent(3, new FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
                    sendMotionEvent(3, new FPoint(x, y));
                }
                // Runs on this worker thread, not the UI thread. Each pass moves the point by
                // moveSpeed times the stick deflection, then waits 80 ms. For example, with
                // moveSpeed 0.05 and z 0.5 the x coordinate advances 0.025 per pass.
                try {
                    sleep(80L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + this.x + " , " + this.y);
            // The final move and lift at the last position are sent only when the loop was not
            // stopped by morePointIsRun.
            if (!morePointIsRun) {
                sendMotionEvent(3, new FPoint(x, y));
                sendMotionEvent(2, new FPoint(x, y));
                mapModeEventMap.remove("trackBallRMove");
            }
        }

        public void setMoveSp(float spx, float spy) {
            // In portrait the stick axes are rotated a quarter turn to match the rotated screen:
            // stick y drives screen x, and negated stick x drives screen y.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                z = spy;
                rz = -spx;
            } else {
                z = spx;
                rz = spy;
            }
        }

        /**
         * Clamps to the normalized range 0..1. For example, 1.03 becomes 1 and -0.2 becomes 0.
         */
        private float chooseNo(float value) {
            return Math.max(Math.min(value, 1f), 0.0f);
        }

        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }
    }

    /**
     * Delayed lift for the left stick, started when it returns to centre.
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
            //摇杆已回中，补发抬起事件
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }
}
